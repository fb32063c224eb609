// Stand-in for the Crashlytics SDK: start only logs; no crash reports are sent.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    public static void start(Context context) {
        Log.i("Crashlytics", "started for " + context.getPackageName() + " (reports stay local)");
    }
}
