package com.tv.free.canales.model.servers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.talleza.lib.util.Utilities;
import com.tv.free.canales.model.Video;

import java.util.regex.Pattern;

public class MediaUri extends Video {
    /**
     * Matched by Video.getVideoClass before C9Stream, for URLs that do not contain a direct video
     * extension.
     */
    public static final Pattern server = Pattern.compile("content://media(.*)");

    @Override
    public String getVideoUrlWithReferer(Context mContext, String url, String referer) {
        return null;
    }

    /**
     * Queries the content resolver for the URI and reads the DATA column of the first row. Returns
     * "" when the query gives a null cursor or no rows, and closes the cursor once it has been
     * read.
     */
    @Override
    public String getVideoUrl(Context mContext, String url) {
        Utilities.log("VideoUrl getCotnentUrl");
        String realPath = "";
        Cursor c = mContext.getContentResolver().query(Uri.parse(url), null, null, null, null);
        if (c != null) {
            Utilities.log("VideoUrl not null");
            if (c.moveToNext())
                realPath = c.getString(c.getColumnIndex( MediaStore.MediaColumns.DATA ));
            Utilities.log("VideoUrl realPath " + realPath);
            c.close();
        }
        Utilities.log("VideoUrl return");

        return realPath;
    }

    @Override
    public String getServerName() {
        return "MediaUri";
    }

    @Override
    public String getMimeType() {
        return "video/mp4";
    }

    @Override
    public String getVideoExtension() {
        return ".mp4";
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
