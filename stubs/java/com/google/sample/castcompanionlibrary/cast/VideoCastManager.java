// Stand-in for the Cast Companion Library's VideoCastManager: only its Google Play services check,
// which shows the error dialog when the services are missing.
package com.google.sample.castcompanionlibrary.cast;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class VideoCastManager {

    public static boolean checkGooglePlayServices(Activity activity) {
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (code == ConnectionResult.SUCCESS)
            return true;
        if (GooglePlayServicesUtil.isUserRecoverableError(code))
            GooglePlayServicesUtil.getErrorDialog(code, activity, 0).show();
        return false;
    }
}
