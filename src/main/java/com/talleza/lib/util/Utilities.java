/*
 * Static helpers for the library: debug logging under one tag, version lookups through the package
 * manager, a connectivity check, a bounded random int, and typed reads and writes on the default
 * SharedPreferences file.
 */
package com.talleza.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Random;

public class Utilities {

    /**
     * Every message goes to logcat at debug level under this one tag.
     */
    private static final String TAG = "App";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /** versionCode as a String ("0" if the package cannot be read). */
    public static String getAppVersion(Context mContext) {
        try {
            // The int versionCode is turned into text by string concatenation, so 12 becomes "12".
            return "" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    public static String getAppVersionName(Context mContext) {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string when the package can't be found, unlike getAppVersion, which
            // returns "0".
            return "";
        }
    }

    public static boolean haveInternetConnection(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no active network, and that counts as
        // offline, the same as a network that is not yet connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Random int in [min, max], both inclusive. */
    public static int rand(int min, int max) {
        // nextInt(max - min + 1) yields 0 to max-min, which is then shifted by min. For example,
        // rand(3, 5) draws nextInt(3) and returns 3, 4 or 5. max must not be below min, and the
        // span must fit in an int. Otherwise the bound is zero or negative and nextInt throws
        // IllegalArgumentException.
        return min + new Random().nextInt(max - min + 1);
    }

    public static boolean readSharedPreference(Context mContext, String key, boolean def) {
        // These typed getters throw ClassCastException when the key was stored with a different
        // type.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(key, def);
    }

    public static long readSharedPreference(Context mContext, String key, long def) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getLong(key, def);
    }

    public static String readSharedPreference(Context mContext, String key, String def) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString(key, def);
    }

    // commit (not apply): Util.getSharedPreferences reads the XML file right after
    public static void writeSharedPreference(Context mContext, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(key, value).commit();
    }

    public static void writeSharedPreference(Context mContext, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putLong(key, value).commit();
    }

    public static void writeSharedPreference(Context mContext, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(key, value).commit();
    }
}
