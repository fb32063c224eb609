// Stand-in for the AppNexus SDK's AdView: the common base of its banner and interstitial views.
package com.appnexus.opensdk;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class AdView extends FrameLayout {

    String mPlacementId;

    AdView(Context context) {
        super(context);
    }

    public void setPlacementID(String placementId) {
        mPlacementId = placementId;
    }

    public abstract void loadAd();
}
