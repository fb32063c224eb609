// Stand-in for the AppNexus SDK's InterstitialAdView: every request fails with UNABLE_TO_FILL,
// reported on the main thread; show() shows nothing.
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAdView extends AdView {

    private AdListener mListener;

    public InterstitialAdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    @Override
    public void loadAd() {
        // Posted, not called at once, so the failure reaches the listener after loadAd has
        // returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Log.d("AppNexus", "no interstitial for placement " + mPlacementId);
                if (mListener != null)
                    mListener.onAdRequestFailed(InterstitialAdView.this, ResultCode.UNABLE_TO_FILL);
            }
        });
    }

    /** Never loaded, so nothing to show. */
    public void show() {
    }
}
