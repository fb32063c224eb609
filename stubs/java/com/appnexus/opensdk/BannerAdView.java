// Stand-in for the AppNexus SDK's BannerAdView: a banner view that stays empty (no ad served).
package com.appnexus.opensdk;

import android.content.Context;
import android.util.Log;

public class BannerAdView extends AdView {

    public BannerAdView(Context context) {
        super(context);
    }

    /** No public-service ads either: nothing is served. */
    public void setShouldServePSAs(boolean shouldServePSAs) {
    }

    /** No ad to click, so no browser to choose. */
    public void setOpensNativeBrowser(boolean opensNativeBrowser) {
    }

    /** Nothing is drawn: the view keeps the size its container gives it. */
    public void setAdSize(int width, int height) {
    }

    @Override
    public void loadAd() {
        // Only logs. The real banner requests an ad.
        Log.d("AppNexus", "no banner for placement " + mPlacementId);
    }
}
