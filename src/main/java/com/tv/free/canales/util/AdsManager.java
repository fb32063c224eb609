/*
 * Static helpers that place a banner into a caller-supplied container, load an interstitial and
 * show it once it arrives, look for ad-blocking entries in the device hosts file, and flip a
 * random coin. The banner and the interstitial choose their ad unit the same way. They start from
 * a resource default and switch to a value stored in shared preferences under a partner key, but
 * only when a resource flag allows it and the stored value contains "ca-app". The chosen unit goes
 * through CrashlyticsImplementation.preventCrashInAdmob before the ad object gets it. No state is
 * kept between calls.
 */
package com.tv.free.canales.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;

import com.appnexus.opensdk.BannerAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talleza.bm.CrashlyticsImplementation;
import com.talleza.lib.util.Utilities;
import com.bridador.free.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;

public class AdsManager {
    /**
     * Because this equals TYPE_ADMOB, requestBanner takes the AppNexus branch only on devices at
     * the Froyo API level and the AdMob branch everywhere else.
     */
    public static final String TYPE_ENABLED = "admob";

    public static final String TYPE_ADMOB = "admob";
    public static final String TYPE_APPNEXUS = "appnexus";

    public static final String APPNEXUS_PUBLISHER_ID = "298664";
    public static final String APPNEXUS_BANNER_ID = "2139395";
    public static final String APPNEXUS_INTERSTITIAL_ID = "2115550";

    public static void requestBanner(Activity mContext, ViewGroup adViewContainer) {
        // The AppNexus path wins whenever the device reports the Froyo API level, whatever type is
        // enabled, so AdMob is never tried on such a device.
        if (TYPE_ENABLED.equals(TYPE_APPNEXUS) || (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO)) {
            BannerAdView bav = new BannerAdView(mContext);
            bav.setPlacementID(APPNEXUS_BANNER_ID);
            bav.setShouldServePSAs(true);
            bav.setOpensNativeBrowser(true);
            // Both sides come from dimension resources converted to pixels for the current screen
            // density.
            int bavW = mContext.getResources().getDimensionPixelSize(R.dimen.appnexus_banner_w);
            int bavH = mContext.getResources().getDimensionPixelSize(R.dimen.appnexus_banner_h);

            bav.setAdSize(bavW, bavH);
            // Unlike the AdMob branch, the container's existing children are kept, and the new
            // banner is added after them.
            adViewContainer.addView(bav);
            bav.loadAd();
        } else if (TYPE_ENABLED.equals(TYPE_ADMOB)) {
            AdView adView = new AdView(mContext);
            String banner = null;
            Boolean read_banner = mContext.getResources().getBoolean(R.bool.read_banner);
            banner = mContext.getString(R.string.admob_publisher_id);
            // The stored partner_banner value replaces the resource default only when read_banner
            // is true and the value contains "ca-app". Any other stored value is ignored and the
            // default stays.
            if (read_banner && (Utilities.readSharedPreference(mContext, "partner_banner", mContext.getString(R.string.admob_publisher_id)).contains("ca-app"))) {
                banner = Utilities.readSharedPreference(mContext, "partner_banner", mContext.getString(R.string.admob_publisher_id));
            }
            adView.setAdUnitId(CrashlyticsImplementation.preventCrashInAdmob(mContext, banner, "b"));
            adView.setAdSize(AdSize.BANNER);

            // Add the AdView to the view hierarchy. The view will have no size
            // until the ad is loaded.
            adViewContainer.removeAllViews();
            adViewContainer.addView(adView);

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad in the background.
            adView.loadAd(adRequest);

        }
    }

    /**
     * @return true if /etc/hosts has an uncommented entry blocking admob
     */
    public static boolean haveAdBlocker() {
        BufferedReader in = null;
        boolean result = false;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream("/etc/hosts")));
            String line;
            while ((line = in.readLine()) != null) {
                // A line counts if it mentions admob anywhere and does not start with optional
                // spaces followed by '#'. A tab before '#' does not make it a comment. The scan
                // runs to the end of the file, so one matching line is enough for true.
                if (line.contains("admob") && !line.matches("^ *#.*")) {
                    result = true;
                }
            }
            in.close();
        } catch (UnknownHostException e) {
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        Utilities.log("haveAdBlocker " + result);
        return result;
    }

    public static void showAdmobInterstitial(Context mContext) {
        // Declared final so the anonymous listener below can call show on it.
        final InterstitialAd interstitial = new InterstitialAd(mContext);
        String banner = null;
        Boolean read_banner = mContext.getResources().getBoolean(R.bool.read_banner);
        banner = mContext.getString(R.string.admob_publisher_id_interstitial);
        if (read_banner && (Utilities.readSharedPreference(mContext, "partner_interstitial", mContext.getString(R.string.admob_publisher_id_interstitial)).contains("ca-app"))) {
            banner = Utilities.readSharedPreference(mContext, "partner_interstitial", mContext.getString(R.string.admob_publisher_id_interstitial));
        }
        interstitial.setAdUnitId(CrashlyticsImplementation.preventCrashInAdmob(mContext, banner, "i"));
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitial.loadAd(adRequest);
        // Only onAdLoaded is overridden, so the ad appears whenever loading finishes and a failed
        // load shows nothing. The log line after this only means the request was started.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial.show();
            }
        });
        Utilities.log("showAdmobInterstitial ok");
    }

    public static boolean showAnotherAds() {
        int rnd = Utilities.rand(1, 100);
        // True for odd draws and false for even ones. For example, rnd 37 gives true and 42 gives
        // false.
        return rnd%2 != 0;
    }
}
