/*
 * Plays one or more stream URLs full screen with Vitamio, taken either from a stored channel
 * looked up by the "id" extra or from a single "video_url" extra. onCreate resolves the channel,
 * splits its data into one URL per line and picks a start index, and onResume then calls
 * startVideo, which sets the URI and, unless reloading, the player listeners. The progress dialog
 * mPD doubles as a busy flag: startVideo is skipped while it exists, and the prepared or error
 * callback clears it. Completion, the controller's prev/next/reload buttons and the chapter list
 * all move current_serie_pos and call startVideo again. Channel launches also request an
 * interstitial and a banner ad.
 */
package com.tv.free.canales;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.InterstitialAdView;
import com.appnexus.opensdk.ResultCode;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.talleza.bm.CrashlyticsImplementation;
import com.bridador.free.R;
import com.squareup.picasso.Picasso;
import com.tv.free.canales.model.Channel;
import com.tv.free.canales.model.Channels;
import com.tv.free.canales.util.AdsManager;
import com.tv.free.canales.util.Tracking;
import com.tv.free.canales.util.Util;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VideoViewActivity extends ActionBarActivity implements
		MediaController.OnActionBarEventListener {

	private VideoView mVideoView;
	private MediaController mMediaController;
	/**
	 * Non-null from the start of startVideo until the prepared runnable or onError clears it, so
	 * it also tells whether a stream is being loaded.
	 */
	private ProgressDialog mPD = null;
	private String channelId = "";
	private Channel chan;
	/**
	 * Starts true and is set false the first time the AdMob interstitial loads, so that listener
	 * shows the ad at most once per activity instance.
	 */
	private boolean displayAd = true;
	private InterstitialAd interstitial;
	/**
	 * One stream per line of chan.data; for a series each entry is a chapter, indexed by
	 * current_serie_pos.
	 */
	private String[] urls;
	/**
	 * Set only on the "video_url" path; staying empty on the channel path is what makes startVideo
	 * show the loading dialog and the prepared runnable dismiss it.
	 */
	private String url;
	private int current_serie_pos = 0;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle icicle) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(icicle);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Returning here skips setContentView, so none of the views or fields below are set up.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.activity_play);
		getSupportActionBar().hide();

		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mMediaController = new MediaController(this);
		mMediaController.setOnActionBarEventListener(this);

		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			channelId = bundle.getString("id");
			// A non-empty id selects a stored channel, records a visit and runs the interstitial
			// and banner logic; otherwise a throwaway Channel wraps the single URL and only the
			// banner is requested.
			if (!TextUtils.isEmpty(channelId)) {
				chan = Channels.getChannelById(this, channelId);
				Channels.updateVisits(this, channelId);
				displayAd();
			} else {
				url = bundle.getString("video_url");
				chan = new Channel();
				chan.name = "Player";
				chan.data = url;
				try {
					AdsManager.requestBanner(VideoViewActivity.this,
							(ViewGroup) findViewById(R.id.adLayout));
					ImageButton imgBtn = (ImageButton) findViewById(R.id.closebtn);
					imgBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							findViewById(R.id.adview).setVisibility(View.GONE);
						}
					});
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Tracking.trackView(this, "Canal: " + chan.name);
		// Splits on CRLF only, so a single URL yields a one-element array and a three-line series
		// yields three chapters.
		urls = chan.data.split("\r\n");
		// The starting chapter is chosen at random by Util.rand with bounds 0 and urls.length-1;
		// for a single URL both bounds are 0.
		current_serie_pos = Util.rand(0, urls.length-1);
	}

	// swallow the menu key
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onResume() {
		super.onResume();
		// Runs after onCreate and again after every return to the activity, restarting the current
		// entry whenever no load is pending.
		startVideo(false);
	}

	

	@SuppressLint("NewApi")
	public void toggleHideyBar() {
		// avoid accessing getSystemUiVisibility() on below api levels
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The UI options currently enabled are represented by a bitfield.
			// getSystemUiVisibility() gives us that bitfield.
			int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
			// Flags are only OR-ed into the current value, never cleared, so each call leaves the
			// bars hidden.
			int newUiOptions = uiOptions;
			/*
			 * the status and navigation bar are hidden as default
			 */

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// Sticky immersive mode lets a swipe reveal the bars briefly without undoing these
				// flags.
				newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
			getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		}
	}

	/**
	 * Does nothing while mPD is non-null. mPD is cleared in the onPrepared runnable or on an error,
	 * so further calls are ignored until the current stream has prepared and a second has passed,
	 * or has failed.
	 * With reload true, only the URI is replaced and the listeners from an earlier call stay in
	 * place.
	 */
	void startVideo(Boolean reload) {
		// Play Video
		try {
			if (mPD == null) {
				// Stops any stream already playing before the new URI is set.
				mVideoView.stopPlayback();
				try {
				mPD = new ProgressDialog(this);
				mPD.setCancelable(true);
				mPD.setMax(100);
				mPD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mPD.setMessage("Cargando");
				// The dialog is shown only on the channel path, where url is empty; the prepared
				// runnable applies the same test before dismissing it.
				if (TextUtils.isEmpty(url))
					mPD.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mVideoView.setVideoURI(Uri.parse(urls[current_serie_pos]));
				if (!reload) {
					mVideoView
							.setHardwareDecoder(Util
									.readSharedPreference(
											getApplicationContext(),
											"harware_accelerated", false));
					mVideoView.setMediaController(mMediaController);
					mVideoView.setVideoLayout(2, 0);
					mVideoView.requestFocus();
					// 1024 * 1024 * 2 is 2,097,152 bytes.
					mVideoView.setBufferSize(1024 * 1024 * 2); // 2 Mb
					mVideoView
							.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
								@Override
								public void onBufferingUpdate(MediaPlayer mp,
										int percent) {
									// Buffering percentages feed the dialog only while it is still
									// showing.
									if (mPD != null && mPD.isShowing()) {
										mPD.setProgress(percent);
									}
								}
							});

					mVideoView
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									// Advancing on completion plays the next chapter; after the
									// last one nextVideo wraps the index to 0 without starting
									// anything.
									nextVideo();
								}
							});

					mVideoView
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

								@Override
								public void onPrepared(
										final MediaPlayer mMediaPlayer) {
									Log.d("Video", "onPrepared()");
									mPD.setProgress(100);
									// The controller setup and the actual start run one second
									// after preparation; mPD stays non-null meanwhile, so further
									// startVideo calls are ignored for that second.
									new Handler()
											.postDelayed(new Runnable() {
												@Override
												public void run() {
													try {
														String title = chan.name;
														int humanPos = current_serie_pos + 1;
														// For a series the title gets a 1-based counter, for
														// example position 1 of 5 gives "Name 2/5"; prev is
														// hidden on the first chapter and next on the last.
														if (chan.is_serie == 1) {
															title += " " + humanPos + "/" + urls.length;
															if (current_serie_pos == 0)
																mMediaController
																		.changePrevButtonVisibility(View.GONE);
																else
																mMediaController
																.changePrevButtonVisibility(View.VISIBLE);
															if (current_serie_pos >= urls.length-1)
																mMediaController
																		.changeNextButtonVisibility(View.GONE);
															else
																mMediaController
																.changeNextButtonVisibility(View.VISIBLE);
														} else {
															mMediaController
																	.changePrevButtonVisibility(View.GONE);
															mMediaController
																	.changeNextButtonVisibility(View.GONE);
															mMediaController
																	.changeShowAllChannelsVisibility(View.GONE);
														}
														mMediaController
																.setBarTitle(title);
														// Channels whose special_channel is 0 keep the seek
														// bar invisible.
														if (chan.special_channel == 0)
															mMediaController
																	.changeProgressVisibility(View.INVISIBLE);
														mMediaController
																.changeChannelLogoVisibility(View.VISIBLE);
														// A non-empty icon is loaded by Picasso into the
														// controller's logo; otherwise the launcher icon is
														// used, except for local videos, which keep whatever
														// the logo holds.
														if (chan.icon.length() > 0)
															Picasso.with(
																	VideoViewActivity.this)
																	.load(chan.icon)
																	.into(mMediaController
																			.getChannelLogo());
														else {
															// ic_launcher
															if (!chan.isLocalVideo) {
																mMediaController
																		.getChannelLogo()
																		.setImageResource(
																				com.talleza.bm.R.drawable.ic_launcher);

															}
														}
														if (TextUtils
																.isEmpty(url)) {
															mPD.hide();
															mPD.dismiss();
														}
														// Clearing mPD here is what lets the next startVideo
														// call through.
														mPD = null;
														mMediaPlayer.start();
														// Immersive flags are applied only once playback
														// starts.
														toggleHideyBar();
													} catch (Exception e) {
														// do nothing
													}

												}
											}, 1000);

								}
							});

					mVideoView
							.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								@Override
								public boolean onError(MediaPlayer mp, int what,
										int extra) {
									Log.d("Video", "onError()");
									// Lets reload, next, previous and the chapters start another stream
									if (mPD != null)
										mPD.dismiss();
									mPD = null;
									return false;
								}
							});
					
					try {
						findViewById(R.id.load)
							.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean checkGooglePlayServicesAvailable() {
		int googlePlayServicesError = 0;
		int gmsVersion = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.google.android.gms", 0);
			gmsVersion = info.versionCode;
			Util.log("GSMVersion " + gmsVersion);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}
		googlePlayServicesError = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Returns true only if the services package exists, the availability result is not
		// user-recoverable and its versionCode is at least 5089000; for example SUCCESS with
		// version 6000000 passes, while a user-recoverable update-required result fails regardless
		// of version.
		return !GooglePlayServicesUtil.isUserRecoverableError(googlePlayServicesError) && gmsVersion >= 5089000;
	}
	
	public void displayAd() {
		// Devices above Honeycomb with qualifying Play services get an AdMob interstitial; all
		// others get an AppNexus interstitial. The banner request below runs in both cases.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && checkGooglePlayServicesAvailable()) {
			// admob
			if (displayAd) {
				interstitial = new InterstitialAd(VideoViewActivity.this);
				Boolean read_banner = getResources().getBoolean(
						R.bool.read_banner);
				String banner = getString(R.string.admob_publisher_id_interstitial);
				// When the read_banner resource is true, a stored "partner_interstitial" value
				// replaces the built-in ad unit, but only if it contains "ca-app".
				if (read_banner) {
					if (Util.readSharedPreference(VideoViewActivity.this,
							"partner_interstitial",
							getString(R.string.admob_publisher_id_interstitial))
							.contains("ca-app")) {
						banner = Util
								.readSharedPreference(
										VideoViewActivity.this,
										"partner_interstitial",
										getString(R.string.admob_publisher_id_interstitial));
					}
				}
				interstitial.setAdUnitId(CrashlyticsImplementation.preventCrashInAdmob(VideoViewActivity.this, banner, "i"));
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						if (displayAd) {
							displayAd = false;
							// The show is posted 500 ms later on the decor view instead of being
							// called inside the load callback.
							getWindow().getDecorView().postDelayed(
									new Runnable() {
										public void run() {
											interstitial.show();
										}
									}, 500);
						}
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
					}

					@Override
					public void onAdOpened() {
					}

					@Override
					public void onAdClosed() {
					}
				});
			}
		} else {
			// appnexus
			InterstitialAdView iav = new InterstitialAdView(this);

			iav.setPlacementID("2115550");
			iav.setAdListener(new com.appnexus.opensdk.AdListener() {
				public void onAdLoaded(AdView adView) {
					InterstitialAdView iav = (InterstitialAdView) adView;
					// The AppNexus interstitial is shown as soon as it loads, with no once-only
					// guard.
					iav.show();
				}

				public void onAdRequestFailed(AdView adView, ResultCode errorCode) {
				}

				public void onAdExpanded(AdView adView) {
				}

				public void onAdCollapsed(AdView adView) {
				}

				public void onAdClicked(AdView adView) {
				}
			});

			iav.loadAd();

		}
		try {
			AdsManager.requestBanner(VideoViewActivity.this,
					(ViewGroup) findViewById(R.id.adLayout));
			ImageButton imgBtn = (ImageButton) findViewById(R.id.closebtn);
			// The close button hides the adview view, not the adLayout container the banner was
			// requested into.
			imgBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					findViewById(R.id.adview).setVisibility(View.GONE);
				}
			});
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a loading dialog still open when the activity goes away.
		if (mPD != null)
			mPD.cancel();
	}

	@Override
	public void onClickOnReload() {
		// Keeps the current position and listeners and only re-sets the URI, subject to the same
		// mPD guard.
		startVideo(true);
	}

	private void nextVideo() {
		// With 3 URLs and position 2 the index becomes 3, fails the bound and resets to 0 with no
		// playback started.
		current_serie_pos++;
		if (current_serie_pos < urls.length)
			startVideo(false);
		else
			current_serie_pos = 0;
	}

	private void prevVideo() {
		// From position 0 the index becomes -1 and is reset to 0 without restarting playback.
		current_serie_pos--;
		if (current_serie_pos >= 0)
			startVideo(false);
		else
			current_serie_pos = 0;
	}

	@Override
	public void onClickPrev() {
		prevVideo();
	}

	@Override
	public void onClickNext() {
		nextVideo();
	}

	@Override
	public void showAllChannelsInList() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] chapters = new String[urls.length];
		// Labels are 1-based, so 3 URLs give "1", "2", "3"; the clicked index which is 0-based and
		// is used directly as the new position, so tapping "2" plays urls[1].
		for(int i=1;i<=urls.length;i++) {
			chapters[i-1] = ""+ i;
		}

		builder.setTitle(getString(R.string.jump_to_chapter_title)).setItems(chapters, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				current_serie_pos = which;
				startVideo(false);
			}
		});
		builder.create().show();
	}
}
