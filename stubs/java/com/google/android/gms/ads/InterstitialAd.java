// Stand-in for the AdMob SDK's InterstitialAd: no ad is served; every load ends in
// onAdFailedToLoad(3) (no fill) on the main thread, and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private static final int NO_FILL = 3;

    private String mAdUnitId;
    private AdListener mListener;

    /**
     * The context is ignored here. The real InterstitialAd uses its context to load ads.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Log.d("AdMob", "no interstitial for " + mAdUnitId);
                if (mListener != null)
                    mListener.onAdFailedToLoad(NO_FILL);
            }
        });
    }

    /** Never loaded, so nothing to show. */
    public void show() {
    }
}
