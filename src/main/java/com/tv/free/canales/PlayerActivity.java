/*
 * Plays one live channel or a single video in a full-screen Vitamio player, with an interstitial
 * ad shown before playback. onCreate picks the channel from the intent extras and, for channel
 * types whose stream address must be looked up, starts a worker thread that rewrites mChannel.data
 * and then messages the main-thread handler. The handler, or onCreate directly, calls showBanner,
 * and the ad callbacks call playVideo when the ad closes or fails. onResume replays once
 * bannerShowed is true and onPause stops playback, so the stream restarts each time the screen
 * returns. mChannel, bannerShowed and reported are shared between the UI thread, the worker
 * threads and the ad and player callbacks.
 */
package com.tv.free.canales;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.ResultCode;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.talleza.bm.CrashlyticsImplementation;
import com.talleza.lib.util.Utilities;
import com.bridador.free.R;
import com.squareup.picasso.Picasso;
import com.tv.free.canales.model.Channel;
import com.tv.free.canales.model.Channels;
import com.tv.free.canales.model.json.CastAlba;
import com.tv.free.canales.model.json.Filmon;
import com.tv.free.canales.util.AdsManager;
import com.tv.free.canales.util.Api;
import com.tv.free.canales.util.Loader;
import com.tv.free.canales.util.Network;
import com.tv.free.canales.util.Tracking;
import com.tv.free.canales.util.Util;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends ActionBarActivity implements MediaController.OnActionBarEventListener {
	MediaController mMediaController;
	private VideoView mVideoView;
	private Channel mChannel;
	private Loader mLoader;
	/**
	 * Set only from the "video_url" extra, so it stays null for catalog channels; onPrepared uses
	 * that to choose a 1000 ms start delay for channels and none for direct videos.
	 */
	String url;
	private Timer timer;
	/**
	 * Becomes true the first time an interstitial is shown and is never cleared; it stops a second
	 * ad and lets onResume restart playback.
	 */
	private boolean bannerShowed = false;
	/**
	 * Stays null for direct videos, and is then passed unchanged to the channel reports.
	 */
	private String channelId;
	/**
	 * Set only after a report call returns without throwing, so a failed report leaves it false
	 * and a later prepare or error event tries again.
	 */
	private boolean reported = false;

	@Override
	public void onCreate(Bundle icicle) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(icicle);
		setContentView(R.layout.activity_play);
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		mMediaController = new MediaController(this);
		mMediaController.setOnActionBarEventListener(this);
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		// An "id" extra selects a stored channel and counts a visit; otherwise a temporary channel
		// is built whose data is the given URL.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			channelId = bundle.getString("id");
			if (!TextUtils.isEmpty(channelId)) {
				mChannel = Channels.getChannelById(this, channelId);
				Channels.updateVisits(this, channelId);
			} else {
				url = bundle.getString("video_url");
				mChannel = new Channel();
				mChannel.name = "Player";
				mChannel.isLocalVideo = bundle.getBoolean("isLocalVideo");
				mChannel.data = url;
			}
		}

		// Resolver threads report back here once the stream URL is ready (or failed)
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				showBanner();
			};
		};

		// Each branch needs a connection; with none, control falls to the final else and the
		// unresolved data is played as is.
		if (mChannel.isHost() && Util.haveInternetConnection(this)) {
			Thread thread = new Thread() {
				public void run() {
					Util.log("PlayerZeta start thread");
					// The same load-balancer request is tried up to three times, and -1 is sent
					// only after the third failure. The reply has "redirect=" removed and is
					// trimmed, and the host left over replaces the "_IP_" placeholder in the
					// stream address.
					try {
						String balancer = "http://" + mChannel.returnLoadBalancer() + ":1935/loadbalancer";
						Log.v("Vitamio", "Balancer " + balancer);
						String ip = Network.readInputStream(Network.Get(balancer, null)).replace("redirect=", "").trim();
						mChannel.data = mChannel.data.replace("_IP_", ip);
						mHandler.sendEmptyMessage(1);
					} catch (Exception e) {
						try {
							String ip = Network.readInputStream(Network.Get("http://" + mChannel.returnLoadBalancer() + ":1935/loadbalancer", null)).replace("redirect=", "").trim();
							mChannel.data = mChannel.data.replace("_IP_", ip);
							mHandler.sendEmptyMessage(1);
						} catch (Exception e1) {
							try {
								String ip = Network.readInputStream(Network.Get("http://" + mChannel.returnLoadBalancer() + ":1935/loadbalancer", null)).replace("redirect=", "").trim();
								mChannel.data = mChannel.data.replace("_IP_", ip);
								mHandler.sendEmptyMessage(1);
							} catch (Exception e2) {
								mHandler.sendEmptyMessage(-1);
							}

						}

					}
				}
			};
			thread.start();
		} else if (mChannel.isVaughnlive() && Util.haveInternetConnection(PlayerActivity.this)) {
			Thread thread = new Thread() {
				public void run() {
					try {
						// Data holds space-separated tokens, and the second is the channel name
						// used in the embed page URL and the stream path.
						String[] chan_data = mChannel.data.trim().split(" ");
						String web = Network.readInputStream(Network.Get("https://vaughnlive.tv/embed/video/" + chan_data[1], null));
						// After splitting on a quote followed by "0m0", tmp[2] is the text after
						// the second match, and it is cut at the next closing quote to get the
						// token.
						String[] tmp = web.split("\"0m0");
						String key = "0m0" + tmp[2].split("\";")[0];
						// split takes a regex, so "()" is an empty group and the split happens at
						// "getEdgeServers"; the later replace("()", "") drops the leftover
						// parentheses before the comma-separated server list is split, and only
						// the first server is used.
						String[] ips = web.split("getEdgeServers()")[1].replace("{ return \"", "").split("\";")[0].replace("}", "").replace("()", "").trim().split(",");
						String tokenString = key.replace("0m0", "");
						Util.log("Vaughn TOKEN " + tokenString);
						Util.log("Vaughn IP " + ips[0]);
						mChannel.data = "rtmp://" + ips[0] + "/live?" + tokenString + "/live_" + chan_data[1] + " app=live?" + tokenString + " pageUrl=http://vaughnlive.tv/" + chan_data[1] + " swfUrl=http://vaughnlive.tv/800021294/swf/VaughnSoftPlayer.swf tcUrl=rtmp://" + ips[0] + "/live?" + tokenString + " conn=S:OK live=1";
						Util.log("Vaughn URI " + mChannel.data);
						mHandler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
						Util.log("Vaughn exception");
						mHandler.sendEmptyMessage(-1);
					}

				};
			};
			thread.start();
		} else if (mChannel.isShidurlive() && Util.haveInternetConnection(PlayerActivity.this)) {
			Thread thread = new Thread() {
				public void run() {
					try {
						// Data is "<page url> <referrer>"; both fetches send that referrer.
						String[] tmp = mChannel.data.split(" ");
						String url = tmp[0];
						String referal = tmp[1];

						// The first page only supplies an iframe src, and the second page holds
						// the file and streamer values from its addVariable calls.
						String pageUrl = Network.readInputStream(Network.Get(url, referal)).split("src=\"")[1].split("\"></ifr")[0];
						String out = Network.readInputStream(Network.Get(pageUrl, referal));
						String file = Uri.decode(out.split("so\\.addVariable\\('file', unescape\\('")[1].split("'\\)\\);")[0]);
						String streamer = out.split("so\\.addVariable\\('streamer', '")[1].split("'\\);")[0];

						mChannel.data = streamer + "/" + file + " app=app pageUrl=" + pageUrl + " swfUrl=http://cdn.shidurlive.com/player.swf tcUrl=" + streamer + " playPath=" + file + " conn=S:OK live=1";
						Util.log("isShidurlive URI " + mChannel.data);
						mHandler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
						Util.log("isShidurlive exception ");
						mHandler.sendEmptyMessage(-1);
					}
				}
			};
			thread.start();
		} else if (mChannel.isCastAlba() && Util.haveInternetConnection(PlayerActivity.this)) {
			Thread thread = new Thread() {
				public void run() {
					try {
						// Takes the text after the first "setup", removes "({" and cuts at the
						// first ");". The opening brace lost with "({" is added back on the next
						// line so Gson receives a whole JSON object.
						String json = Network.readInputStream(Network.Get(mChannel.data, null)).split("setup")[1].replace("({", "").split("\\);")[0].replace("\n", "").trim();
						json = "{" + json;
						CastAlba mCastAlba = new Gson().fromJson(json, CastAlba.class);
						mChannel.data = mCastAlba.getUrl();
						Util.log("CastAlba URI " + mChannel.data);
						mHandler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
						Util.log("CastAlba exception");
						mHandler.sendEmptyMessage(-1);
					}
				}
			};
			thread.start();
		} else if (mChannel.isFilmon() && Util.haveInternetConnection(PlayerActivity.this)) {
			Thread thread = new Thread() {
				public void run() {
					try {
						// The host text is removed from data, and the path that is left is
						// appended to the channel info URL; the JSON reply is read straight from
						// the stream into a Filmon object.
						InputStreamReader reader = new InputStreamReader(Network.Get("http://www.filmon.com/tv/channel/info" + mChannel.data.replace("filmon.com", "").trim(), null));
						Filmon filmon = new Gson().fromJson(reader, Filmon.class);
						reader.close();
						mChannel.data = filmon.getUrl();
						mHandler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
						Util.log("Filmon exception");
						mHandler.sendEmptyMessage(-1);
					}
				}
			};
			thread.start();
		} else {
			Util.log("PlayerZeta mostramos el banner");
			showBanner();
		}

		Tracking.trackView(PlayerActivity.this, "Canal: " + mChannel.name);
	}

	@Override
	public void onDestroy() {
		// The loader is destroyed and the timer cancelled so the subtitle task stops posting to a
		// finished activity.
		if (mLoader != null) {
			mLoader.destroy();
			mLoader = null;
		}
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Playback is only started here after an ad has been shown, so this restarts the stream
		// stopped in onPause, for example when the interstitial closes.
		if (bannerShowed)
			playVideo();
	}

	@SuppressLint("NewApi")
	public void toggleHideyBar() {

		// The UI options currently enabled are represented by a bitfield.
		// getSystemUiVisibility() gives us that bitfield.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// New flags are ORed into the current bitfield so options set earlier are kept; each
			// flag is added only on the API level that defines it.
			int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
			int newUiOptions = uiOptions;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}

			// This snippet hides the system bars.
			getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		}
	}

	/**
	 * Called after the ad step and again on each resume or reload, so every line below must
	 * tolerate being run more than once.
	 */
	private void playVideo() {

		try {
			// These links open outside and are not played here.
			if (mChannel.data.toLowerCase(Locale.getDefault()).contains("youtube.com")) {
				// The link is handed to whatever app handles it, and the activity finishes without
				// touching the player.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mChannel.data)));
				finish();
				return;
			}

			// Stores a true flag keyed by the channel's category.
			Util.writeSharedPreference(this, "order_" + mChannel.category, true);

			// The waiting loader appears only when the "ismx" preference is false, the "org.hola"
			// package is installed and the channel is a TotalPlay one; a null mLoader keeps
			// reloads from starting a second loader and timer.
			if (!Util.readSharedPreference(this, "ismx", false) && Util.isPackagesInstalled(this, "org.hola")) {
				if (mChannel.isTotalPlay()) {
					final String[] waiting_array = getResources().getStringArray(R.array.waiting_array);
					if (mLoader == null) {
						mLoader = new Loader(PlayerActivity.this, getString(R.string.waiting_text), waiting_array[0], false);
						mLoader.makeVisible();
						findViewById(R.id.load).setVisibility(View.GONE);
						timer = new Timer();
						TimerTask subtitleTask = new TimerTask() {
							// Counts ticks across timer runs. With six entries it shows 0 to 5; at
							// tic 6 it sets tic to 3, and later ticks show 3, 4 and 5 again. With
							// three or fewer entries it sticks at the last one.
							int tic = 0;

							@Override
							public void run() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (tic < waiting_array.length) {
											if (mLoader != null) {
												mLoader.changeSubtitle(waiting_array[tic]);
											}
											tic++;
										} else {
											tic = 3;
										}
									}
								});
							}
						};
						// rotate the loader subtitle every 3.5 seconds
						timer.schedule(subtitleTask, 10l, 3500);
					}
				}
			}
		} catch (Exception e) {

		}

		try {
			// The hardware decoder is used only if the "harware_accelerated" preference is true,
			// and it defaults to false.
			mVideoView.setHardwareDecoder(Util.readSharedPreference(getApplicationContext(), "harware_accelerated", false));
			mVideoView.setVideoURI(Uri.parse(mChannel.data));
			mVideoView.requestFocus();
			// A buffer of 1 MiB (1024 * 1024 bytes).
			mVideoView.setBufferSize(1024 * 1024);
			mVideoView.setVideoLayout(2, 0);
			mVideoView.setMediaController(mMediaController);
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// On any player error the user sees a toast, a failure ("1") is reported once,
					// and the screen closes.
					Toast.makeText(PlayerActivity.this, getString(R.string.channel_error), Toast.LENGTH_LONG).show();

					if (!reported) {
						Thread thread = new Thread() {
							public void run() {
								try {

									Api.reportChannel(PlayerActivity.this, getString(R.string.lang), channelId, "1");
									reported = true;
								} catch (Exception e) {

								}
							};
						};
						thread.start();
					}

					finish();
					return false;
				}

			});

			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(final MediaPlayer mMediaPlayer) {
					Util.log("PlayerZeta prepared!!");
					// The Handler is created in the prepared callback; on the main thread it posts
					// the start there after the delay chosen below.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								findViewById(R.id.load).setVisibility(View.GONE);
								try {
									if (mLoader != null)
										mLoader.dismiss();
								} catch (Exception e) {

								}
								// Next, previous and channel-list buttons are hidden because their
								// callbacks at the end of this class do nothing.
								mMediaPlayer.start();
								mMediaController.setBarTitle(mChannel.name);
								mMediaController.changeNextButtonVisibility(View.GONE);
								mMediaController.changePrevButtonVisibility(View.GONE);
								mMediaController.changeShowAllChannelsVisibility(View.GONE);
								Utilities.log("isLocalVideo " + mChannel.isLocalVideo);
								// Local videos get a seek bar and no logo; live channels hide the
								// progress bar and show the channel logo.
								if (mChannel.isLocalVideo) {
									mMediaController.changeProgressVisibility(View.VISIBLE);
									mMediaController.changeChannelLogoVisibility(View.GONE);
								} else {
									mMediaController.changeProgressVisibility(View.INVISIBLE);
									mMediaController.changeChannelLogoVisibility(View.VISIBLE);
								}
								// An empty icon string falls back to the launcher icon, while a
								// set one is loaded by Picasso.
								if (mChannel.icon.length() > 0) {
									Picasso.with(PlayerActivity.this).load(mChannel.icon).into(mMediaController.getChannelLogo());
								} else {
									mMediaController.getChannelLogo().setImageResource(com.talleza.bm.R.drawable.ic_launcher);
								}
								toggleHideyBar();
							} catch (Exception e) {
							}
						}

					}, TextUtils.isEmpty(url) ? 1000 : 0);

					// A successful prepare is reported as "0" on a background thread, so the
					// network call stays off the UI thread.
					if (!reported) {
						Thread thread = new Thread() {
							public void run() {
								try {

									Api.reportChannel(PlayerActivity.this, getString(R.string.lang), channelId, "0");
									reported = true;
								} catch (Exception e) {

								}
							};
						};
						thread.start();
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when the Play services package is not installed. Otherwise it returns true
	 * only if the status code is not a user-recoverable error and the installed versionCode is at
	 * least 5089000.
	 */
	private boolean checkGooglePlayServicesAvailable() {
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		return !GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode) && versionCode >= 5089000;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed so no options menu opens while playing.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private void showBanner() {
		Util.log("PlayerZeta into show banner");

		// AdMob is used above Honeycomb when Play services pass the check; otherwise the AppNexus
		// interstitial is used.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && checkGooglePlayServicesAvailable()) {
			Util.log("PlayerZeta google play ok, mostramos banner");
			try {
				final InterstitialAd interstitial = new InterstitialAd(this);
				Boolean read_banner = getResources().getBoolean(R.bool.read_banner);
				String banner = getString(R.string.admob_publisher_id_interstitial);
				// The stored "partner_interstitial" ad unit replaces the resource one only if
				// read_banner is true and the stored value contains "ca-app".
				if (read_banner && Util.readSharedPreference(this, "partner_interstitial", getString(R.string.admob_publisher_id_interstitial)).contains("ca-app"))
					banner = Util.readSharedPreference(this, "partner_interstitial", getString(R.string.admob_publisher_id_interstitial));

				interstitial.setAdUnitId(CrashlyticsImplementation.preventCrashInAdmob(this, banner, "i"));
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);

				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						// Shows the ad only once per activity; playback then starts from
						// onAdClosed (and from onResume), or at once from onAdFailedToLoad.
						if (!bannerShowed) {
							interstitial.show();
							bannerShowed = true;
						}
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						playVideo();
					}

					@Override
					public void onAdOpened() {
					}

					@Override
					public void onAdClosed() {
						playVideo();
					}
				});
			} catch (Exception e) {
				// Any failure while setting up the ad still starts playback.
				playVideo();
			}

		} else {
			com.appnexus.opensdk.InterstitialAdView iav = new com.appnexus.opensdk.InterstitialAdView(this);
			iav.setPlacementID("YOUR_APPNEXUS_PLACEMENT_ID");
			// These callbacks never call playVideo, so here playback starts only through onResume
			// once bannerShowed is true; a failed request starts nothing.
			iav.setAdListener(new com.appnexus.opensdk.AdListener() {

				@Override
				public void onAdLoaded(AdView adView) {
					if (!bannerShowed) {
						com.appnexus.opensdk.InterstitialAdView iav = (com.appnexus.opensdk.InterstitialAdView) adView;
						iav.show();
						bannerShowed = true;
					}

				}

				@Override
				public void onAdRequestFailed(AdView adView, ResultCode errorCode) {
				}

				@Override
				public void onAdExpanded(AdView adView) {
				}

				@Override
				public void onAdCollapsed(AdView adView) {
				}

				@Override
				public void onAdClicked(AdView adView) {
				}
			});
			iav.loadAd();
		}

		// The bottom banner goes in adLayout, and the close button hides the adview;
		// OutOfMemoryError is caught separately because it is not an Exception.
		try {
			AdsManager.requestBanner(this, (ViewGroup) findViewById(R.id.adLayout));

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

	@Override
	public void onPause() {
		super.onPause();
		// Stops the stream whenever the activity leaves the foreground, including while an
		// interstitial is covering it.
		mVideoView.stopPlayback();
	}

	@Override
	public void onClickOnReload() {
		// Restarts playback with the current stream address and shows the load indicator again
		// until onPrepared hides it.
		playVideo();
		findViewById(R.id.load).setVisibility(View.VISIBLE);

	}

	@Override
	public void showAllChannelsInList() {

	}

	@Override
	public void onClickPrev() {

	}

	@Override
	public void onClickNext() {

	}
}
