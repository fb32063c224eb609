/*
 * Stand-in for the video sites the movie-link library reads (com.talleza.lib.videoproviders,
 * com.belsalio.provider): vk, youtube, nowvideo, firedrive, letitbit (moevideo), allmyvideos, vidspot,
 * played.to, putlocker, sockshare, streamcloud, tumi and videomega, each in the page format its parser
 * reads. The catalogue's "videos" lists the ids the sites hold with their qualities; other ids get 404.
 * Media URLs are computed from the id and point at media.example (StubServer serves their bytes).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers requests meant for the listed video hosts with canned replies, keyed by a video id taken
 * first from the query parameters, then from the uid inside an "r" value, then from the path. Ids
 * missing from the catalogue's "videos" object, and vk media requests for a quality that id lacks,
 * get a 404 page. Otherwise the host's branch returns HTML, plain text or JSON carrying a
 * media.example URL computed from site, id and quality. Several hosts answer in two steps: first a
 * form or key, then the player or file link only when that key or the "download1" op comes back.
 */
final class VideoSites {
    private static final List<String> SITES = List.of("vk.com", "youtube.com", "nowvideo.eu", "firedrive.com",
            "letitbit.net", "allmyvideos.net", "vidspot.net", "played.to", "putlocker.com", "sockshare.com",
            "streamcloud.eu", "tumi.tv", "videomega.tv", "vk.media.example");
    private static final String MEDIA_IMG = "http://media.example/poster.jpg";
    private static final Map<String, String> ITAG = Map.of("720", "22", "480", "35", "360", "18", "240", "17");

    /** The reply for a video-site request; null for other hosts and for vk media the main server serves. */
    static StubServer.Reply answer(JsonObject cat, String host, String path, Map<String, String> p, boolean post) {
        String site = host.replaceFirst("^(www|api)\\.", "");
        if (!SITES.contains(site))
            return null;
        Matcher m = Pattern.compile("/(?:u\\w+/videos/|video/|file/|embed-)?(\\w+)(?:\\.(\\d+)\\.mp4|-\\d+x\\d+\\.html|\\.html)?").matcher(path);
        Matcher uid = Pattern.compile("\"uid\":\"(\\w+)\"").matcher(p.getOrDefault("r", ""));
        String id = null;
        for (String k : new String[]{"id", "video_id", "file", "stream", "ref"})
            id = id == null ? p.get(k) : id;
        id = id != null ? id : uid.find() ? uid.group(1) : m.matches() ? m.group(1) : null;
        JsonObject videos = cat.getAsJsonObject("videos");
        JsonArray qs = id != null && videos.has(id) ? videos.getAsJsonArray(id) : null;
        if (qs == null || site.equals("vk.media.example") && !qs.contains(new JsonPrimitive(m.group(2)))) {
            StubServer.Reply r = page("<h1>File not found</h1>");
            r.code = 404;
            return r;
        }
        // The key is the hex String.hashCode of site plus id, so it is the same on every request
        // and a follow-up call can be checked without stored state; q is the first quality the
        // catalogue lists for the id.
        String key = Integer.toHexString((site + id).hashCode()), q = qs.get(0).getAsString(), url = media(site, id, q);
        switch (site) {
            case "vk.com":
                return page("<script>var vars = {\"uid\":\"" + key + "\",\"vtag\":\"" + id
                        + "\",\"host\":\"http://vk.media.example/\"}\nvar fixed_player_size = false;</script>");
            case "youtube.com": {
                StringBuilder map = new StringBuilder();
                for (JsonElement e : qs)
                    map.append(map.length() > 0 ? "," : "").append("url=").append(enc(media(site, id, e.getAsString())))
                            .append("&sig=").append(key).append("&itag=").append(ITAG.get(e.getAsString()))
                            .append("&quality=").append(e.getAsString()).append("p&type=video%2Fmp4");
                return new StubServer.Reply("text/plain", ("status=ok&url_encoded_fmt_stream_map=" + enc(map.toString())
                        + "&title=" + id).getBytes(UTF_8));
            }
            case "nowvideo.eu":
                if (path.equals("/api/player.api.php"))
                    return new StubServer.Reply("text/plain", (key.equals(p.get("key")) ? "url=" + url + "&title=" + id
                            : "error_msg=The video is not available").getBytes(UTF_8));
                return page("<script>var fkzd=\"" + key + "\";\nflashvars.file=\"" + id + "\";\nflashvars.filekey=fkzd;\n"
                        + "flashvars.filekey=\"" + key + "\";</script>");
            case "firedrive.com":
                return page("<div id=\"download_menu\"><a href=\"" + url + "\">Download</a></div>");
            case "letitbit.net":
                StubServer.Reply api = new StubServer.Reply("application/json", ("[\"OK\",[{\"image\":\"" + MEDIA_IMG.replace("/", "\\/")
                        + "\"},{\"link\":\"" + url.replace("example/", "example:8080/").replace("/", "\\/") + "\",\"width\":640,\"height\":360}]]").getBytes(UTF_8));
                api.close = true; // its path-less requests are mended only as a connection's first line
                return api;
            case "putlocker.com":
            case "sockshare.com":
                if (path.equals("/get_file.php"))
                    return new StubServer.Reply("application/rss+xml", ("<rss><channel><item><media:content url=\"" + url
                            + "\" type=\"video/mp4\" /></item></channel></rss>").getBytes(UTF_8));
                if (post && key.equals(p.get("hash")))
                    return page("<script>jwplayer(\"player\").setup({playlist: '/get_file.php?stream=" + id + "',\nwidth: 640});</script>");
                return page("<form method=\"post\"><input type=\"hidden\" value=\"" + key + "\" name=\"hash\">"
                        + "<input name=\"confirm\" type=\"submit\" value=\"Continue as Free User\"></form>");
            case "tumi.tv":
                return page("<script>jwplayer(\"vplayer\").setup({file: \"" + url + "\", image: \"" + MEDIA_IMG + "\"});</script>");
            case "videomega.tv":
                return page("<script>document.write(unescape(\"" + enc("<script>jwplayer(\"p\").setup({file: \"" + url
                        + "\" ,flashplayer: \"/player.swf\"});</script>").replace("+", "%20") + "\"));</script>");
            case "vk.media.example":
                return null;
        }
        // allmyvideos, vidspot, played.to, streamcloud: a free-download form, posted back for the player
        if (path.startsWith("/embed-"))
            return page("<script>jwplayer(\"vplayer\").setup({\"playlist\" : [{\"sources\" : [{\"file\" : \"" + url
                    + "\", \"label\" : \"" + q + "p\"}]}]});</script>");
        if (!post || !"download1".equals(p.get("op")))
            return page("<form method=\"POST\"><input type=\"hidden\" name=\"op\" value=\"download1\"><input type=\"hidden\" name=\"id\" value=\""
                    + id + "\"><input type=\"hidden\" name=\"fname\" value=\"" + id + ".mp4\"><input type=\"hidden\" name=\"hash\" value=\""
                    + key + "\"><input type=\"submit\" name=\"imhuman\" value=\"Continue to Video\"></form>");
        if (site.equals("played.to"))
            return page("<script>jwplayer(\"flvplayer\").setup({file: \"" + url + "\", image: \"" + MEDIA_IMG + "\"});</script>");
        if (site.equals("streamcloud.eu"))
            return page("<script>jwplayer(\"mediaplayer\").setup({flashplayer: \"/player/player.swf\", file: \"" + url
                    + "\", image: \"" + MEDIA_IMG + "\"});</script>");
        StringBuilder sources = new StringBuilder();
        for (JsonElement e : qs)
            sources.append(sources.length() > 0 ? "," : "").append("{\"file\":\"").append(media(site, id, e.getAsString()))
                    .append("\",\"label\":\"").append(e.getAsString()).append("p\"}");
        return page("<script>jwplayer(\"vplayer\").setup(jwConfig({\"playlist\":[{\"sources\":[" + sources + "]}]}));</script>");
    }

    private static String media(String site, String id, String q) {
        return "http://media.example/" + site + "/" + id + "." + q + (site.matches("nowvideo.eu|letitbit.net") ? ".flv" : ".mp4") + "?v=" + id;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, UTF_8);
    }

    private static StubServer.Reply page(String body) {
        return new StubServer.Reply("text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(UTF_8));
    }
}
