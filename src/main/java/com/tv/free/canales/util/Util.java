/*
 * Static helpers built on Utilities for bundles, drawables by name, hashing, device and package
 * queries, file writes, the in-app browser and wiping app data. No method keeps state.
 * getSharedPreferences reads the file at the path that getSharedPreferencesPath builds.
 * clearApplicationData closes the database before deleting it, then empties the cache and files
 * directories through the recursive deleteContents.
 */
package com.tv.free.canales.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bridador.free.R;
import com.talleza.lib.util.Utilities;
import com.tv.free.canales.WebViewActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

/** The tv app's helpers; log, app version, connection, rand and the preference accessors come from Utilities. */
public class Util extends Utilities {

    public static String getBundleString(Bundle b, String key, String def) {
        // Bundle.getString returns def both when the key is absent and when it maps to null, so
        // callers never get null unless def is null.
        return b.getString(key, def);
    }

    /** A drawable of the app by name; ic_launcher when the name is null or unknown. */
    public static int getDrawableByString(Context mContext, String name) {
        int id = 0;
        if (name != null) {
            // getIdentifier returns 0 for an unknown name, and that 0 is what sends the next line
            // to the launcher icon.
            id = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
        }
        return id != 0 ? id : R.drawable.ic_launcher;
    }

    /** Logs the key hash Facebook asks for, one line per signing certificate. */
    public static void getKeyHashForFacebook(Context mContext) {
        try {
            // Throws NameNotFoundException only for a missing package, which for the app's own
            // name does not happen; the catch below also covers an unknown digest algorithm.
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    // "SHA" gives SHA-1. A new digest per certificate keeps one hash from carrying
                    // into the next.
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    log("KeyHash " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
                }
            }
        } catch (Exception e) {
            log("KeyHash not available " + e);
        }
    }

    /** Base64 of the default preferences XML file (what Api.getSharedPreferences restores). */
    public static String getSharedPreferences(Context mContext) throws IOException {
        // Throws IOException when the preferences file has not been written yet, for example
        // before any preference was ever saved.
        String xml = Network.readInputStream(new FileInputStream(getSharedPreferencesPath(mContext)));
        return Base64.encodeToString(xml.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    /** <data dir>/shared_prefs/<package>_preferences.xml, the file behind getDefaultSharedPreferences. */
    public static String getSharedPreferencesPath(Context mContext) {
        // The shared_prefs directory is a sibling of the files directory, so the data directory is
        // taken as the files directory's parent.
        return mContext.getFilesDir().getParent() + "/shared_prefs/"
                + PreferenceManager.getDefaultSharedPreferencesName(mContext) + ".xml";
    }

    /** Seconds since the epoch. */
    public static long getTimestamp() {
        // Integer division drops the milliseconds, so 1,700,000,000,999 ms gives 1,700,000,000.
        return System.currentTimeMillis() / 1000;
    }

    public static int getWindowWidth(Activity mActivity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // The metrics are filled in place and reflect the display's current size, which can change
        // with rotation.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token must be that of a view attached to the window holding the focus; a detached
        // view gives a null token, and nothing is hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isPackagesInstalled(Context mContext, String packageName) {
        try {
            // Flag 0 asks for no extra data; only whether the lookup throws matters.
            mContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger with signum 1 reads the digest as unsigned, and %032x pads leading zeros,
            // so a digest starting with byte 0x0f still yields 32 characters ("0f..."). Any
            // failure returns an empty string instead.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    public static void openInternalBrowser(Context mContext, String url) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("url", url);
        mContext.startActivity(intent);
    }

    public static void writeToFile(String path, String text) throws IOException {
        // Creates or truncates the file, so earlier content is replaced, not appended to.
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            // Closing in finally releases the descriptor even when the write throws; the write's
            // exception still reaches the caller.
            out.close();
        }
    }

    /** Clears the preferences and deletes databases, cache and files. The caller ends the process. */
    public static void clearApplicationData(Context mContext) {
        // commit writes synchronously, so the cleared preferences are on disk before the process
        // is ended.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().clear().commit();
        // The open handle is closed before deleteDatabase so the files it holds are not removed
        // while still in use.
        Database.getInstance(mContext).close();
        for (String name : mContext.databaseList()) {
            mContext.deleteDatabase(name);
        }
        deleteContents(mContext.getCacheDir());
        // Runs after the preference and database steps; the files directory is emptied but kept.
        deleteContents(mContext.getFilesDir());
    }

    private static void deleteContents(File dir) {
        // listFiles returns null for a non-directory or an I/O error, which the null check turns
        // into a no-op.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Depth first: a directory is emptied before its own delete, because
                    // File.delete fails on a non-empty directory. Failed deletes are ignored.
                    deleteContents(f);
                }
                f.delete();
            }
        }
    }
}
