/*
 * Starts Crashlytics and supplies an AdMob ad unit id, falling back to the app's own string
 * resources when the caller passes none.
 */
package com.talleza.bm;

import android.content.Context;
import android.text.TextUtils;

import com.bridador.free.R;
import com.crashlytics.android.Crashlytics;

public class CrashlyticsImplementation {

    public static void start(Context mContext, String kind) {
        Crashlytics.start(mContext);
    }

    /** The ad unit to use: the given one, or the app's own banner ("b") / interstitial ("i") id when it is empty. */
    public static String preventCrashInAdmob(Context mContext, String adUnitId, String kind) {
        if (TextUtils.isEmpty(adUnitId)) {
            // Any kind other than "i", null included, gets the banner id.
            return mContext.getString("i".equals(kind) ? R.string.admob_publisher_id_interstitial : R.string.admob_publisher_id);
        }
        return adUnitId;
    }
}
