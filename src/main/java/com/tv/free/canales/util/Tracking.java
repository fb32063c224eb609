/*
 * Sends screen views and events to the app log via Util.log, with the fields joined in order; the
 * Context arguments are not used.
 */
package com.tv.free.canales.util;

import android.content.Context;

/** Views and events go to the app log; no analytics SDK. */
public class Tracking {

    public static void trackView(Context mContext, String screenName) {
        Util.log("Tracking view " + screenName);
    }

    public static void trackEvent(Context mContext, String category, String action, String label, long value) {
        Util.log("Tracking event " + category + " / " + action + " / " + label + " / " + value);
    }
}
