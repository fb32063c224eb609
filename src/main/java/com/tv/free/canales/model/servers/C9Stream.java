/*
 * Resolves a 9stream channel page into one RTMP-style connection string for the vitamio player.
 * Only the referer variant does work; getVideoUrl always returns empty. The steps run in order:
 * fetch the embed player page for the URL's channel parameter, cut out its setup JSON, fetch a
 * token, then combine them. Any failure along the way yields an empty string.
 */
package com.tv.free.canales.model.servers;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.tv.free.canales.model.Video;
import com.tv.free.canales.util.Network;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class C9Stream extends Video {
    /**
     * Matches any URL containing "9stream.com/"; Video.getVideoClass uses it to choose this class.
     */
    public static final Pattern server = Pattern.compile("(.*)9stream\\.com/(.*)");

    /**
     * Gson shape of the server1.php reply; only the token field is read.
     */
    public static class Token {
        @SerializedName("token")
        public String token = "";
    }

    @Override
    public String getVideoUrlWithReferer(Context mContext, String url, String referer) {
        String embedFlv = "";

        try {
            Uri uri = Uri.parse(url);

            // The same Referer and User-Agent headers go on both requests below.
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", referer);
            headers.put("User-Agent", "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.8 Safari/537.36");

            String page = decode(Network.convertStreamToString(Network.GetWithHeaders("http://www.9stream.com/embedplayer.php?width=650&height=400&channel=" + uri.getQueryParameter("channel") + "&autoplay=true", headers)));

            // Takes the text between the first "setup(" and the next ");". If either marker is
            // missing, the index throws and the result becomes "".
            String json = page.split("setup\\(")[1].split("\\);")[0];
            String tokenString = Network.convertStreamToString(Network.GetWithHeaders("http://www.9stream.com/server1.php?id=" + System.currentTimeMillis(), headers));

            String token = new Gson().fromJson(tokenString, Token.class).token;
            C9StreamJson mC9StreamJson = new Gson().fromJson(json, C9StreamJson.class);

            // Only the part of file before its first dot is kept, e.g. "live.flv" becomes "live".
            embedFlv = mC9StreamJson.streamer + "/" + mC9StreamJson.file.split("\\.")[0];
            embedFlv += " swfUrl=" + getSwfUrl(mC9StreamJson.modes);
            embedFlv += " token=" + token;
            embedFlv += " live=1";
            embedFlv += " conn=S:OK";
            embedFlv += " pageUrl=" + url;
        } catch (Exception e) {
            e.printStackTrace();
            embedFlv = "";
        }

        return embedFlv;
    }

    /**
     * Returns the page text unchanged.
     */
    public static String decode(String response) {
        return response;
    }

    /**
     * Each input character selects a key entry by its char code minus 48. Entries are ORed into
     * temp at a growing shift, and a character is emitted from the low eight bits whenever shift
     * is nonzero.
     */
    private static String finishDecode(String base, String key) {
        int blocklen = 1024;
        int pos = 0;
        int shift = 0;
        int temp = 0;
        int len = base.length();

        String[] key_split = key.split(",");
        String orig_s = "";

        for (int blockcount = (int) Math.ceil(len / blocklen); blockcount > 0; blockcount--) {
            int sublen = Math.min(len, blocklen);

            while (sublen > 0) {
                temp |= Integer.parseInt(key_split[base.charAt(pos) - 48]) << shift;
                pos++;

                if (shift != 0) {
                    orig_s += fromCharCode((temp & 255) ^ 165);
                    temp >>= 8;
                    shift -= 2;
                } else {
                    shift = 6;
                }
                sublen--;
            }
        }

        return orig_s;
    }

    /**
     * Converts each code point to its chars in order; supplementary code points become surrogate
     * pairs.
     */
    private static String fromCharCode(int... codePoints) {
        StringBuilder builder = new StringBuilder(codePoints.length);
        for (int codePoint : codePoints) {
            builder.append(Character.toChars(codePoint));
        }
        return builder.toString();
    }

    /**
     * Uses the src of the first "flash" mode with a non-empty src. With no such mode, or a null
     * list or field that throws, it falls back to defaultSwf.
     */
    private String getSwfUrl(List<C9StreamJson.Modes> modes) {
        String defaultSwf = "http://www.9stream.com/player/player_orig_XXXXX.swf";

        try {
            String swf = "";
            for (C9StreamJson.Modes mode : modes) {
                if (mode.type.equals("flash") && !TextUtils.isEmpty(mode.src)) {
                    swf = mode.src;
                    break;
                }
            }

            if (!TextUtils.isEmpty(swf)) {
                return swf;
            }
        } catch (Exception ignored) {
        }

        return defaultSwf;
    }

    private String getApp(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        String query = uri.getQuery();

        String app = path.substring(1);
        if (!TextUtils.isEmpty(query)) {
            app += "?" + query;
        }

        return app;
    }

    @Override
    public String getVideoUrl(Context mContext, String url) {
        return "";
    }

    @Override
    public String getServerName() {
        return "9stream";
    }

    @Override
    public String getMimeType() {
        return "video/flv";
    }

    @Override
    public String getVideoExtension() {
        return ".flv";
    }

    @Override
    public Boolean needsMediaPlayer() {
        return true;
    }

    @Override
    public String playerNeeded() {
        return "vitamio";
    }
}
