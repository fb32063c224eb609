// Stand-in for the Vitamio SDK's VideoView: no decoder. setVideoURI logs the URI and opens its
// stream through the JVM (http, https and file URLs, plain paths; rtmp read over http) on a worker
// thread, then reports prepared (or error) on the main thread; the MediaPlayer it hands over reads
// the stream to its end. The media controller bar is added as a child view.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class VideoView extends FrameLayout {

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private MediaPlayer.OnErrorListener mOnError;
    private MediaPlayer.OnPreparedListener mOnPrepared;
    private MediaPlayer.OnBufferingUpdateListener mOnBuffering;
    private MediaPlayer.OnCompletionListener mOnCompletion;
    private MediaPlayer mPlayer;
    private int mSession;
    private int mBufferSize = 8192;

    private final MediaPlayer.OnCompletionListener mEnd = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp == mPlayer && mOnCompletion != null)
                mOnCompletion.onCompletion(mp);
        }
    };

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoURI(final Uri uri) {
        stopPlayback();
        final int session = mSession;
        Log.i("Vitamio", "open " + uri);
        Thread opener = new Thread() {
            public void run() {
                InputStream in = null;
                try {
                    in = open(uri);
                } catch (IOException e) {
                    Log.w("Vitamio", "cannot open " + uri + ": " + e);
                }
                final InputStream stream = in;
                mMain.post(new Runnable() {
                    public void run() {
                        opened(session, stream);
                    }
                });
            }
        };
        opener.setDaemon(true);
        opener.start();
    }

    private static InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null)
            return new FileInputStream(uri.getPath());
        scheme = scheme.toLowerCase();
        if (scheme.equals("http") || scheme.equals("https") || scheme.equals("file"))
            return new URL(uri.toString()).openStream();
        // librtmp-style options follow the first space; the stream itself is read over http from the same host
        if (scheme.equals("rtmp"))
            return new URL("http" + uri.toString().split(" ")[0].substring(4)).openStream();
        throw new IOException("unsupported scheme " + scheme);
    }

    private void opened(int session, InputStream in) {
        if (session != mSession) {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
            return;
        }
        if (in == null) {
            // Vitamio hands the failing MediaPlayer to the error listener; here the listener gets
            // null and fixed codes whenever the stream could not be opened.
            if (mOnError != null)
                mOnError.onError(null, 1, 0);
            return;
        }
        MediaPlayer mp = new MediaPlayer(in, mBufferSize, mEnd);
        mPlayer = mp;
        if (mOnPrepared != null)
            mOnPrepared.onPrepared(mp);
        // Buffering is reported only once, as 100 right after prepared, where Vitamio reports the
        // percentage again and again while the stream fills its buffer.
        if (mOnBuffering != null && mp == mPlayer)
            mOnBuffering.onBufferingUpdate(mp, 100);
    }

    /** Stops reading the current stream and drops a stream still being opened. */
    public void stopPlayback() {
        mSession++;
        if (mPlayer != null)
            mPlayer.release();
        mPlayer = null;
    }

    /** No hardware decoder to choose in the stand-in. */
    public void setHardwareDecoder(boolean hardware) {
    }

    /** The size of each read of the stream. */
    public void setBufferSize(int bufferSize) {
        mBufferSize = bufferSize;
    }

    /** No picture to lay out in the stand-in. */
    public void setVideoLayout(int layout, float aspectRatio) {
    }

    public void setMediaController(MediaController controller) {
        if (controller.getParent() == null)
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnError = l;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPrepared = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mOnBuffering = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletion = l;
    }
}
