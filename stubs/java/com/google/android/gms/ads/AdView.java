// Stand-in for the AdMob SDK's banner AdView: an empty view; no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private String mAdUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /** The stand-in has one size only: the view stays empty. */
    public void setAdSize(AdSize size) {
    }

    /** Like the real banner before an ad loads: no size, so it takes no room from the layout. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void loadAd(AdRequest request) {
        // Only logs. The real AdView requests an ad for its unit.
        Log.d("AdMob", "no banner for " + mAdUnitId);
    }
}
