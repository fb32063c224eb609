/*
 * Abstract source of a playable stream, with one subclass per kind of link. getVideoClass picks
 * the subclass from the URL, and callers then ask it for the playable URL, MIME type, extension
 * and player.
 */
package com.tv.free.canales.model;

import android.content.Context;

import com.tv.free.canales.model.servers.C9Stream;
import com.tv.free.canales.model.servers.DirectLink;
import com.tv.free.canales.model.servers.MediaUri;

public abstract class Video {

    public abstract String getVideoUrl(Context mContext, String url);
    public abstract String getVideoUrlWithReferer(Context mContext, String url, String referer);
    public abstract String getServerName();
    public abstract String getMimeType();
    public abstract String getVideoExtension();
    public abstract Boolean needsMediaPlayer();
    public abstract String playerNeeded();

    /**
     * URLs containing ".mp4", ".flv" or ".3gp" skip the pattern checks and always get DirectLink,
     * even on a 9stream host. A null url throws inside the try and also falls back to DirectLink.
     * The cast is unchecked, so a mismatched T fails at the call site.
     */
    public static <T extends Video> T getVideoClass(String url) {
        try {
            if (!(url.contains(".mp4") || url.contains(".flv") || url.contains(".3gp"))) {
                if (MediaUri.server.matcher(url).matches()) {
                    return (T) new MediaUri();
                } else if(C9Stream.server.matcher(url).matches()) {
                    return (T) new C9Stream();
                }
            }
        } catch(Exception ignored) {
        }

        return (T) new DirectLink();
    }
}
