// Stand-in for the AppBrain SDK: init only logs, and its interstitial never shows (no ads).
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class AppBrain {

    private static final Ads ADS = new Ads();

    public static void init(Context context) {
        // Only logs. The real AppBrain init sets up the SDK.
        Log.d("AppBrain", "init: no ads are served");
    }

    public static Ads getAds() {
        return ADS;
    }

    public static class Ads {
        /** Returns whether an interstitial was shown: never. */
        public boolean showInterstitial(Context context) {
            return false;
        }
    }
}
