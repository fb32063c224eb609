/*
 * Fallback Video that plays the given URL as is. Every other property except the name and player
 * is null, so callers must check for null before unboxing needsMediaPlayer.
 */
package com.tv.free.canales.model.servers;

import android.content.Context;

import com.tv.free.canales.model.Video;

public class DirectLink extends Video {

    @Override
    public String getVideoUrl(Context mContext, String url) {
        // No resolving or network access; the input comes back unchanged.
        return url;
    }

    @Override
    public String getVideoUrlWithReferer(Context mContext, String url, String referer) {
        return null;
    }

    @Override
    public String getServerName() {
        return "DirectLink";
    }

    @Override
    public String getMimeType() {
        return null;
    }

    @Override
    public String getVideoExtension() {
        return null;
    }

    @Override
    public Boolean needsMediaPlayer() {
        return null;
    }

    @Override
    public String playerNeeded() {
        return "vitamio";
    }
}
