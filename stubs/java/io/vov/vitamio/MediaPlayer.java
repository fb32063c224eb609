// Stand-in for the Vitamio SDK's MediaPlayer: no decoder; start() reads the opened stream to its
// end on a worker thread, then reports completion on the main thread.
package io.vov.vitamio;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class MediaPlayer {

    private final InputStream mIn;
    private final int mBufferSize;
    private final OnCompletionListener mDone;
    private boolean mStarted;

    /**
     * Vitamio's MediaPlayer is built from a Context and gets its source through setDataSource;
     * this one takes the already opened stream, the size of each read and the completion listener
     * at once, and has no setters for them.
     */
    public MediaPlayer(InputStream in, int bufferSize, OnCompletionListener done) {
        mIn = in;
        mBufferSize = bufferSize;
        mDone = done;
    }

    public void start() {
        if (mStarted)
            return;
        mStarted = true;
        Thread reader = new Thread() {
            public void run() {
                byte[] buffer = new byte[mBufferSize];
                try {
                    while (mIn.read(buffer) != -1) {
                    }
                } catch (IOException e) {
                    Log.w("Vitamio", "stream ended: " + e);
                }
                release();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        mDone.onCompletion(MediaPlayer.this);
                    }
                });
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /** Closes the stream, which stops a running start(). */
    public void release() {
        try {
            mIn.close();
        } catch (IOException e) {
        }
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }
}
