/*
 * Hosts the channel browser: a lateral drawer picks a category, and the activity swaps a
 * ChannelListFragment into the container, sets the action-bar title and remembers the first and
 * current categories so Back can return to the first one. onCreate loads every channel into
 * allChannels, which the action-bar SearchView filters by name. On first runs a four-step
 * ShowcaseView tour is shown; after it has been completed, a background thread fetches a remote
 * text message that may become a start dialog. Push-notification extras are passed to
 * PushNotification both at creation and on each new intent.
 */
package com.tv.free.canales;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.appbrain.AppBrain;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.talleza.lib.util.Utilities;
import com.bridador.free.R;
import com.tv.free.canales.fragments.ChannelListFragment;
import com.tv.free.canales.fragments.LateralMenuFragment;
import com.tv.free.canales.model.Category;
import com.tv.free.canales.model.Channel;
import com.tv.free.canales.model.Channels;
import com.tv.free.canales.model.PushNotification;
import com.tv.free.canales.model.User;
import com.tv.free.canales.profile.ProfileFragment;
import com.tv.free.canales.util.Api;
import com.tv.free.canales.util.RaterComponent;
import com.tv.free.canales.util.Tracking;
import com.tv.free.canales.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends ActionBarActivity implements LateralMenuFragment.NavigationDrawerCallbacks, ProfileFragment.NavigationDrawerCallbacks {

	/**
	 * Starts with an empty name (set in onCreate) so that changeCategory can tell it has not yet
	 * recorded a category.
	 */
	private Category firstCategory = new Category();
	/**
	 * Set only by changeCategory. It stays null until the first category is chosen, yet onKeyDown
	 * and the search-collapse listener read its name.
	 */
	private Category currentCategory;

	/**
	 * Filled by getAllChannels in onCreate and again in onStreamAdded. searchAndFilter iterates
	 * it, so it must be loaded before the first query.
	 */
	private Channels allChannels;

	private Dialog mainDialog = null;
	
	private ShowcaseView showcaseView;
	/**
	 * Counts tour clicks from 1. The click listener acts on values 1 to 4 and increments on every
	 * click, so clicks past step 4 change nothing.
	 */
	private int showcaseStep = 1;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before setContentView. The launcher view must exist for the showcase target and
		// drawer setup below, so the layout is set before any findViewById.
		VideoCastManager.checkGooglePlayServices(this);

		setContentView(R.layout.activity_main);

		firstCategory.name = "";

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mLateralMenuFragment = (LateralMenuFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		// Must be assigned before the showcase listener and the options menu run, because both
		// call into the drawer fragment.
		mLateralMenuFragment.setUp(R.id.navigation_drawer, R.id.profile_drawer, mDrawerLayout);

		AppBrain.init(this);

		Tracking.trackView(this, "Listado de canales");

		// The remote message is fetched only once the tour has been completed, so a first launch
		// shows the tour and never this dialog. Network access runs off the UI thread, and
		// displayMessage posts the dialog back itself.
		if (Utilities.readSharedPreference(this, "showcase_learned", false)){
			Thread tr = new Thread() {
				public void run() {
					displayMessage("http://tvlistings.example/admin/msg_" + getString(R.string.lang) + ".txt");
				}
			};
			tr.start();
		}

		// Loads channels before the menu is built, so searchAndFilter never iterates a null list
		// on a normal start.
		getAllChannels();

		RaterComponent.appOpen(this);

		Util.log("DBG Activity onCreate");
		
		// showcase
		if (!Utilities.readSharedPreference(this, "showcase_learned", false)){
			showcaseView = new ShowcaseView.Builder(this)
			.setTarget(new ViewTarget(((ViewGroup) findViewById(R.id.action_bar)).getChildAt(0)))
			.setContentTitle(getString(R.string.showcase_title).replace("__APP_NAME__", getString(com.talleza.bm.R.string.app_name)))
	        .setContentText(getString(R.string.showcase_step_1))
	        .doNotBlockTouches()
	        .setStyle(R.style.ShowcaseViewLight)
	        .setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Step 1 closes the left drawer if it is open, then waits 600 ms before moving
					// the target to the profile button. This presumably gives the drawer time to
					// close before the new view is targeted.
					if (showcaseStep == 1){
						if (mLateralMenuFragment.isLeftDrawerOpen()){
							mLateralMenuFragment.closeDrawer(findViewById(R.id.navigation_drawer));
						}
						
						new Handler().postDelayed(new Runnable() {
				            public void run() {
				            	showcaseView.setTarget(new ViewTarget(findViewById(R.id.profile)));
				    			showcaseView.setContentTitle(getString(R.string.showcase_step_2_title));
				    			showcaseView.setContentText(getString(R.string.showcase_step_2));
				            }   
				        }, 600);
					}else if (showcaseStep == 2){
						showcaseView.setTarget(new ViewTarget(findViewById(R.id.more)));
		    			showcaseView.setContentTitle(getString(R.string.showcase_step_3_title));
		    			showcaseView.setContentText(getString(R.string.showcase_step_3));						
					}else if (showcaseStep == 3){
						showcaseView.setContentTitle(getString(R.string.showcase_step_4_title));
		    			showcaseView.setContentText(getString(R.string.showcase_step_4));
		    			showcaseView.setTarget(new ViewTarget(findViewById(R.id.action_search)));
					}else if (showcaseStep == 4){
						// Only step 4 writes the preference. If the tour is dismissed earlier, it
						// is shown again on the next launch.
						showcaseView.hide();
						
						Utilities.writeSharedPreference(MainActivity.this, "showcase_learned", true);
					}
					
					showcaseStep++;
				}   	
			})
	        .build();
		}

		if (Util.readSharedPreference(this, "isLogin", false)) {
			final User user = ProfileFragment.getUser(this);
			// Preferences are uploaded only for a logged-in user with a non-empty id. Any failure
			// is logged and swallowed on the worker thread, so it never reaches the UI.
			if (!TextUtils.isEmpty(user.id)) {
				Thread tr = new Thread() {
					public void run() {
						try {
							Api.savePreferences(getApplicationContext(), user.id, Util.getSharedPreferences(getApplicationContext()));
							
							Util.log("UserLogged saving preferences");
						} catch (Exception e) {
							Util.log("UserLogged exception saving preferences");
							
							e.printStackTrace();
						}
					}
				};
				tr.start();
			}
		}

		// Notification extras that launched the activity are handled here. Later ones arrive
		// through onNewIntent.
		handleNotifications(getIntent().getExtras());
	}

	private void handleNotifications(Bundle b) {
		Util.log("DBG Activity handle notification");

		// The presence of push_action selects a notification. push_action_id defaults to an empty
		// string when absent.
		if (b != null && b.getString("push_action") != null) {
			String action = Util.getBundleString(b, "push_action", "");
			String action_id = Util.getBundleString(b, "push_action_id", "");

			Util.log("DBG Activity action " + action + " action_id " + action_id);

			PushNotification.handleNotification(this, action, action_id);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Util.log("DBG Activity onNewIntent");

		final Bundle bundle = intent.getExtras();

		if (bundle != null) {
			// Clearing data ends with System.exit, so handleNotifications below is never reached
			// for that intent.
			if (bundle.getBoolean("CLEAR_ALL_DATA", false)) {
				Util.clearApplicationData(this);

				finish();
				System.exit(0);
			}
		}

		handleNotifications(intent.getExtras());
	}

	private void displayMessage(final String http) {
		if (http != null) {
			try {
				int i = 0;

				URL url = new URL(http);
				URLConnection spoof = url.openConnection();

				// Sends a fixed User-Agent header with the request.
				spoof.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0;    H010818)");
				BufferedReader in = new BufferedReader(new InputStreamReader(spoof.getInputStream()));

				String strLine;
				String msg = null;

				int is_on = 0;

				while ((strLine = in.readLine()) != null) {
					if (i == 0) {
						try {
							// A non-numeric first line leaves is_on at 0, which stops reading and
							// shows no dialog. A value of 2 or more keeps reading but stores
							// nothing and also shows no dialog.
							is_on = Integer.parseInt(strLine.trim());
						} catch (NumberFormatException e) {
						}
						if (is_on < 1) {
							break;
						}
					}

					if (is_on == 1) {
						if (i == 1) {
							// Empty lines leave the earlier value in place. For the button and URL
							// fields this can be a value from a previous fetch, because they are
							// instance fields.
							if (strLine != null && strLine.length() > 0) {
								msg = strLine;
							}
						} else if (i == 2) {
							if (strLine != null && strLine.length() > 0) {
								stringbutton1 = strLine;
							}
						} else if (i == 3) {
							if (strLine != null && strLine.length() > 0) {
								stringUrl1 = strLine;
							}
						} else if (i == 4) {
							if (strLine != null && strLine.length() > 0) {
								stringbutton2 = strLine;
							}
						} else if (i == 5) {
							if (strLine != null && strLine.length() > 0) {
								stringUrl2 = strLine;
							}
						}
					}

					i++;
				}
				in.close();
				final String message = msg;
				if (is_on == 1) {
					// AlertDialog must be built on the UI thread, hence the hop. message is copied
					// into a final local so the runnable can capture it.
					MainActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							showDialogStart(MainActivity.this, com.talleza.bm.R.drawable.ic_launcher, message, stringbutton1, stringUrl1, stringbutton2, stringUrl2);
						}
					});
				}
			} catch (IllegalArgumentException ie) {
				// ignore
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Exception ie) {
				ie.printStackTrace();
			}
		}
	}

	/**
	 * Written on the fetch thread and read in the UI runnable. They keep their values between
	 * fetches.
	 */
	private String stringbutton1;
	private String stringUrl1;
	private String stringbutton2;
	private String stringUrl2;

	private void showDialogStart(final Context _context, final int icon, final String message, final String button1, final String url1, final String button2,
			final String url2) {
		try {
			// The stored default is 0, so the first message always shows. Afterwards it shows
			// whenever the current timestamp is not earlier than the one saved after the last
			// showing. Any exception, including a failed showing, is swallowed silently.
			if (Util.getTimestamp() - Util.readSharedPreference(getApplicationContext(), "lastMessageReaded", 0L) >= 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(_context);
				builder.setTitle(_context.getText(com.talleza.bm.R.string.app_name));
				builder.setMessage(message);
				// Not cancelable, so the user must pick one of the two buttons. Each button opens
				// its URL when one is set, then dismisses the dialog.
				builder.setCancelable(false);
				builder.setPositiveButton(button1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (url1 != null) {
							_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url1)));
						}

						if (mainDialog != null && mainDialog.isShowing())
							mainDialog.dismiss();
					}
				});
				builder.setNegativeButton(button2, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (url2 != null) {
							_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url2)));
						}

						if (mainDialog != null && mainDialog.isShowing())
							mainDialog.dismiss();
					}
				});
				builder.setIcon(icon);
				mainDialog = builder.create();
				mainDialog.show();

				// Saved only after show() returns, so a failure while building the dialog leaves
				// the previous timestamp in place.
				Util.writeSharedPreference(getApplicationContext(), "lastMessageReaded", Util.getTimestamp());
			}
		} catch (Exception e) {
		}
	}

	/*
	 * Lateral interface methods
	 */

	private LateralMenuFragment mLateralMenuFragment;

	@Override
	public void onNavigationDrawerItemSelected(final Category category) {
		final String adults_password = Util.readSharedPreference(getApplicationContext(), "adults_password", "");
		// A password prompt appears only for categories with xxx equal to 1 when a non-empty
		// adults_password is stored. Otherwise the category opens directly.
		if (category.xxx == 1 && !TextUtils.isEmpty(adults_password)) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			alertDialog.setTitle(getString(R.string.get_xxx_pasword));

			final EditText input = new EditText(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			input.setLayoutParams(lp);
			alertDialog.setView(input);

			alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String password = input.getText().toString();

					// A wrong password just closes the dialog, and the current category stays.
					if (password.equals(adults_password)) {
						changeCategory(category);
					}
				}
			});

			alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			alertDialog.show();
		} else {
			changeCategory(category);
		}
	}

	private void changeCategory(final Category category) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Replaces, rather than stacks, the list fragment, so Back is handled in onKeyDown and not
		// by the fragment back stack.
		fragmentManager.beginTransaction().replace(R.id.container, ChannelListFragment.newInstance(category)).commit();
		String title;
		// Reserved category names map to localized titles. Any other name is shown as it is.
		if (category.name.equals("favorites") || category.name.equals("streams_favorites")) {
			title = getString(R.string.favorites);
		} else if (category.name.equals("streams")) {
			title = getString(R.string.my_streams);
		} else if (category.name.equals("local")){
			title = getString(R.string.my_videos); 
		} else {
			title = category.name;
		}
		getSupportActionBar().setTitle(title);

		// recordar primera categoria
		if (firstCategory.name.length() == 0) {
			firstCategory.name = category.name;
		}

		currentCategory = category;
	}

	public void searchResults(Channels channels, String search) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Search results also replace the container. currentCategory is left unchanged, so
		// collapsing the search can restore it.
		fragmentManager.beginTransaction().replace(R.id.container, ChannelListFragment.newInstance(channels)).commit();
		getSupportActionBar().setTitle(search);
	}

	private SearchView editsearch;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated only while the left drawer is closed. With the drawer open, the
		// default menu from super is used.
		if (!mLateralMenuFragment.isLeftDrawerOpen()) {
			getMenuInflater().inflate(R.menu.main, menu);

			// The filter and help items are hidden unless ProfileFragment grants permission.
			if (!ProfileFragment.isPermissionGranted(this)) {
				menu.findItem(R.id.action_filter).setVisible(false);
				menu.findItem(R.id.menu_help).setVisible(false);
			}

			final MenuItem mMenuItem = menu.findItem(R.id.action_search);

			editsearch = (SearchView) MenuItemCompat.getActionView(mMenuItem);
			editsearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				public boolean onQueryTextSubmit(String query) {
					searchAndFilter(query);
					return false;
				}

				public boolean onQueryTextChange(String newText) {
					// a re-created menu restores the empty query into the new SearchView: not a search
					if (MenuItemCompat.isActionViewExpanded(mMenuItem))
						searchAndFilter(newText);
					return false;
				}
			});

			MenuItemCompat.setOnActionExpandListener(mMenuItem, new MenuItemCompat.OnActionExpandListener() {
				public boolean onMenuItemActionCollapse(MenuItem item) {
					// cleared first, so the SearchView's own clearing on collapse lists nothing after this
					editsearch.setQuery("", false);
					// Goes through onNavigationDrawerItemSelected, so returning to an xxx category
					// asks for the password again.
					onNavigationDrawerItemSelected(currentCategory);

					return true;
				}

				public boolean onMenuItemActionExpand(MenuItem item) {
					return true;
				}
			});

			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	private void searchAndFilter(String query) {
		// Matching is a case-insensitive substring test in the default locale. For example, "ESP"
		// matches "Espn 2". An empty query matches every channel. The lowercased query becomes the
		// action-bar title.
		String newText = query.toLowerCase(Locale.getDefault());

		Channels chans = new Channels();
		chans.channels = new ArrayList<Channel>();

		for (Channel chan : allChannels.channels) {
			if (chan.name.toLowerCase(Locale.getDefault()).contains(newText)) {
				chans.channels.add(chan);
			}
		}

		searchResults(chans, newText);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes whichever drawer is open. Next it returns to the first category when
		// another one is shown. Only on the first category does it show an interstitial and
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLateralMenuFragment != null && mLateralMenuFragment.isLeftDrawerOpen()) {
				mLateralMenuFragment.closeDrawer(findViewById(R.id.navigation_drawer));
				return true;
			} else if (mLateralMenuFragment != null && mLateralMenuFragment.isRightDrawerOpen()) {
				mLateralMenuFragment.closeDrawer(findViewById(R.id.profile_drawer));
				return true;
			}

			Util.log("BackLog currentCategory " + currentCategory.name + " firstCategory " + firstCategory.name);

			// Categories are compared by name, not by object.
			if (!currentCategory.name.equals(firstCategory.name)) {
				onNavigationDrawerItemSelected(firstCategory);
				return true;
			}
			
			AppBrain.getAds().showInterstitial(this);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_share) {
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.text_share_msg_subject));
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.text_share_msg_body).replace("__PACKAGE__", getPackageName()));
			startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.text_share_with)));
		} else if (item.getItemId() == R.id.action_filter) {
			startActivity(new Intent(MainActivity.this, FilterActivity.class));
		} else if (item.getItemId() == R.id.menu_about) {
			Util.openInternalBrowser(this, "http://tvlistings.example/admin/about/about_" + getString(R.string.lang) + ".php");
		} else if (item.getItemId() == R.id.menu_fb) {
			Intent sharingIntent = new Intent(Intent.ACTION_VIEW);
			sharingIntent.setData(Uri.parse(getString(R.string.facebook_url)));
			startActivity(sharingIntent);
		} else if (item.getItemId() == R.id.menu_twitter) {
			Intent sharingIntent = new Intent(Intent.ACTION_VIEW);
			sharingIntent.setData(Uri.parse(getString(R.string.twitter_url)));
			startActivity(sharingIntent);
		} else if (item.getItemId() == R.id.menu_help) {
			Util.openInternalBrowser(this, "http://tvlistings.example/admin/faq/info_help.php");
		} else if (item.getItemId() == R.id.menu_legal) {
			Util.openInternalBrowser(this, getString(R.string.legal_url));
		} else if (item.getItemId() == R.id.menu_rate_app) {
			RaterComponent.showRateDialog(this);
		} else if (item.getItemId() == R.id.profile) {
			// The profile item closes the left drawer first, then toggles the right drawer, so
			// both are never open together.
			if (mLateralMenuFragment != null && mLateralMenuFragment.isLeftDrawerOpen()) {
				mLateralMenuFragment.closeDrawer(findViewById(R.id.navigation_drawer));
			}
			
			if (mLateralMenuFragment != null) {			
				if (mLateralMenuFragment.isRightDrawerOpen()) {
					mLateralMenuFragment.closeDrawer(findViewById(R.id.profile_drawer));
				} else {
					mLateralMenuFragment.openDrawer(findViewById(R.id.profile_drawer));
				}
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDrawerOpen() {}

	@Override
	public void onDrawerClose() {}

	@Override
	public void closeProfileDrawer() {
		if (mLateralMenuFragment != null && mLateralMenuFragment.isRightDrawerOpen()) {
			mLateralMenuFragment.closeDrawer(findViewById(R.id.profile_drawer));
		}
	}

	@Override
	public void onStreamAdded() {
		// Reloads the channel list so that a newly added stream is found by later searches.
		getAllChannels();
	}
	
	public void getAllChannels(){
		allChannels = Channels.getAllChannels(this);
	}
}
