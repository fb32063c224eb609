/*
 * Startup screen that checks Google Play services, then refreshes remote settings and the channel
 * catalogue on a background thread before opening LoginActivity. With a connection, the worker
 * stores ad and VPN-message strings in shared preferences and compares the server version with the
 * installed one. A newer version with an APK URL clears openLogin and posts to a main-thread
 * Handler, which shows the update dialog instead of the login screen. Categories and channels are
 * fetched and stored in every case.
 */
package com.tv.free.canales;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.talleza.bm.CrashlyticsImplementation;
import com.talleza.lib.util.Network;
import com.bridador.free.R;
import com.tv.free.canales.model.Categories;
import com.tv.free.canales.model.Channels;
import com.tv.free.canales.model.Version;
import com.tv.free.canales.util.Api;
import com.tv.free.canales.util.ApiCalls;
import com.tv.free.canales.util.Database;
import com.tv.free.canales.util.Tracking;
import com.tv.free.canales.util.Util;

import java.io.InputStreamReader;
import java.io.Reader;

public class SplashActivity extends ActionBarActivity {
	/**
	 * Cleared only by the worker thread when the update dialog is queued; read by the same thread
	 * at its end to decide whether to open the login screen.
	 */
	private Boolean openLogin = true;
	/**
	 * Holds this activity so the worker thread can pass it to Database and ApiCalls.
	 */
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Start Crashlytics implementation
		Crashlytics.start(this);
		setContentView(R.layout.activity_splash);
		mContext = this;

		Tracking.trackView(this, "Splash");
	}

	@Override
	protected void onResume() {
		super.onResume();

		Util.getKeyHashForFacebook(this);

		// Check if Google Play Services is installed
		if (checkPlayServices()) {
			startApp();
		}
	}

	/***********************************************************************************************
	 * Check if GooglePlayService services exists and installed
	 ***********************************************************************************************/
	private boolean checkPlayServices() {
		// Only a user-recoverable error blocks startup; success and unrecoverable codes both
		// return true and let startApp run.
		boolean retVal = true;
		final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				showErrorDialog(resultCode);
				retVal = false;
			}
		}
		return retVal;
	}

	/***********************************************************************************************
	 * Error dialog for PlayServices missing
	 ***********************************************************************************************/
	void showErrorDialog(int code) {
		// Passes the request code so the installer's outcome comes back to onActivityResult.
		GooglePlayServicesUtil.getErrorDialog(code, this, REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
	}

	/***********************************************************************************************
	 * Display to user a message depending on the result from the installer of PlayServices
	 ***********************************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_RECOVER_PLAY_SERVICES:
			// Cancelling only shows a toast; the app starts on a later onResume that finds the
			// services available.
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.google_play_is_needed), Toast.LENGTH_LONG).show();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void startApp() {
		final Database db = Database.getInstance(mContext);

		// Created on the UI thread inside onResume, so handleMessage runs there and may show
		// dialogs; message what 2 carries the APK URL in msg.obj.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(final android.os.Message msg) {
				if (msg.what == 2) {
					final String apk = (String) msg.obj;
					AlertDialog.Builder alert = new AlertDialog.Builder(SplashActivity.this);
					alert.setTitle(getString(R.string.update_available_title));
					alert.setMessage(getString(R.string.update_available_text));

					alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
							// Hands the URL to whichever app handles a VIEW intent for it; both
							// buttons finish the splash, so the login screen is never opened on
							// this path.
							Intent i = new Intent("android.intent.action.VIEW");
							i.setData(Uri.parse(apk));
							startActivity(i);
							finish();
						}
					});

					alert.setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
							finish();
						}
					});

					alert.show();
				}
			};
		};

		Thread startThread = new Thread() {
			public void run() {
				Gson gson = new Gson();

				if (Util.haveInternetConnection(getApplicationContext())) {
					CrashlyticsImplementation.start(SplashActivity.this, "t");
					try {
						// The response is split on the literal "||" (the pipes are regex-escaped):
						// "ca-app-x||ca-app-y" stores "ca-app-x" as banner and "ca-app-y" as
						// interstitial. With no "||", tmp[1] throws after the banner is written,
						// and the catch only logs.
						final String tmp[] = Network.convertStreamToString(
								Network.Get("http://ads-config.example/admin/admob.txt")).split("\\|\\|");

						if (tmp[0].contains("ca-app")) {
							Util.writeSharedPreference(getApplicationContext(), "partner_banner", tmp[0]);
							Util.writeSharedPreference(getApplicationContext(), "partner_interstitial", tmp[1]);

						}
					} catch (final Exception e) {
						Util.log("admob exception");
					}
					Util.writeSharedPreference(getApplicationContext(), "vpn_msg",
							Network.convertStreamToString(Api.getVPNMsg(getApplicationContext())));
					try {
						// The version check is skipped when the string resource test equals "1".
						if (!getString(R.string.test).equals("1")) {

							Util.log("RUN");
							final Reader reader = new InputStreamReader(Api.getVersion(getApplicationContext(),
									getString(R.string.lang)));
							final Version v = gson.fromJson(reader, Version.class);
							reader.close();
							// Both versions are parsed as integers: server "12" against installed
							// "11" qualifies, while equal or lower does nothing. A non-numeric
							// value throws and is caught below. The prompt also needs a non-empty
							// apk_url.
							if (v != null
									&& Integer.parseInt(v.app_version) > Integer.parseInt(Util
											.getAppVersion(getApplicationContext()))) {
								if (!TextUtils.isEmpty(v.apk_url)) {
									// Cleared before the message is sent so the login step at the
									// end of this thread is skipped.
									openLogin = false;
									final Message msg = mHandler.obtainMessage(2, v.apk_url + "");
									mHandler.sendMessage(msg);
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					// Runs even without a detected connection; any exception is swallowed so the
					// login step still runs.
					final Categories cats = ApiCalls.getCategories(mContext);
					final Channels chans = ApiCalls.getChannels(mContext);

					// Categories are wiped only when the fetch returned at least one, so an empty
					// or failed fetch keeps the stored rows.
					if (cats != null && cats.categories != null && cats.categories.size() > 0) {
						db.execSQL("DELETE FROM categories");
						cats.setOnDatabase(mContext);					
					}
					// Channels are written only when the list is non-empty, with no DELETE
					// beforehand as done for categories.
					if (chans != null && chans.channels != null && chans.channels.size() > 0) {
						chans.setOnDatabase(mContext);
						Util.log("Replace channel");
					}
				} catch (final Exception e) {				
				}
				// startActivity and finish are called here from the worker thread.
				if (openLogin) {
					final Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
					}
			}
		};

		startThread.start();
	}

	/**
	 * Request code that ties the Play services error dialog to onActivityResult.
	 */
	static final int	REQUEST_CODE_RECOVER_PLAY_SERVICES	= 1001;
}
