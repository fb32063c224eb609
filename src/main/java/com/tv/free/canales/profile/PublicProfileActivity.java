/*
 * Shows another user's public profile, identified by a "user_id" extra, and closes at once when
 * that extra is missing or empty. requestProfile fetches the profile on a background thread into
 * the field mGetUserById, then signals a main-thread Handler with what 1 on success or -1 on
 * failure. On success the handler fills the follow button, avatar, name and activity list; on
 * failure it shows a toast and closes. follow toggles following on the server, then calls
 * requestProfile again to redraw. The options menu, which opens a chat, is added only after the
 * profile has loaded and belongs to someone else.
 */
package com.tv.free.canales.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talleza.lib.util.Effect;
import com.talleza.lib.util.Utilities;
import com.bridador.free.R;
import com.squareup.picasso.Picasso;
import com.tv.free.canales.adapter.UserActivityAdapter;
import com.tv.free.canales.model.GetUserById;
import com.tv.free.canales.model.User;
import com.tv.free.canales.util.AdsManager;
import com.tv.free.canales.util.Api;
import com.tv.free.canales.util.Tracking;
import com.tv.free.canales.util.Util;


public class PublicProfileActivity extends ActionBarActivity {
	private String publicUserId = "";
	private User myUser;
	private UserActivityAdapter adapter;
	private ListView profile_list;
	private ImageView avatar;
	private TextView username;
	private Button follow;
	private GetUserById mGetUserById;
	private View loading, activity_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the same layout as the profile fragment, including the follow, loading and ad
		// views looked up in setViews.
		setContentView(R.layout.layout_profile);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(getString(R.string.profile));

		Bundle b = getIntent().getExtras();
		if (b != null)
			publicUserId = Util.getBundleString(b, "user_id", "");
		if (TextUtils.isEmpty(publicUserId)) {
			finish();
			return;
		}

		// The stored user's id marks one's own profile and is sent as the viewer in each request.
		myUser = ProfileFragment.getUser(this);

		setViews();
		requestProfile();
	}

	private void setViews() {
		follow = (Button) findViewById(R.id.follow);
		loading = findViewById(R.id.loading);
		avatar = (ImageView) findViewById(R.id.avatar);
		username = (TextView) findViewById(R.id.username);
		profile_list = (ListView) findViewById(R.id.profile_list);
		activity_title = findViewById(R.id.activity_title);

		final RelativeLayout adview = (RelativeLayout) findViewById(R.id.adview);
		adview.setVisibility(View.VISIBLE);
		AdsManager.requestBanner(this, adview);
	}

	private void requestProfile() {
		// List scroll state is saved before reloading and restored onto the new adapter, so a
		// refresh after following keeps the position.
		Parcelable listState = profile_list.onSaveInstanceState();
		loading.setVisibility(View.VISIBLE);
		activity_title.setVisibility(View.VISIBLE);
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.what == 1) {
						// On one's own profile the follow button is hidden.
						if (mGetUserById.user.id.equals(myUser.id)) {
							follow.setVisibility(View.GONE);
						} else {
							follow.setVisibility(View.VISIBLE);
							// When already following, the button offers unfollow with its own
							// background.
							if (mGetUserById.user.following) {
								follow.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.button_gplus_bg));
								follow.setText(getString(R.string.unfollow));
							} else {
								follow.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.button_email_bg));
								follow.setText(getString(R.string.follow));
							}
						}

						Picasso.with(PublicProfileActivity.this)
								.load(ProfileFragment
										.getAvatarUrl(mGetUserById.user.avatar))
								.into(avatar);
						username.setText(mGetUserById.user.name);
						Tracking.trackView(PublicProfileActivity.this,
								"Perfil: " + mGetUserById.user.name);

						// Filters the activity list in place before the adapter is built on it.
						ProfileFragment.removeFavoriteChannels(PublicProfileActivity.this, mGetUserById.activity);
						
						adapter = new UserActivityAdapter(
								PublicProfileActivity.this,
								mGetUserById.activity);
						profile_list.setAdapter(adapter);
						profile_list.onRestoreInstanceState(listState);
						// Rebuilds the menu now that mGetUserById is set, letting
						// onCreateOptionsMenu add the messages item.
						supportInvalidateOptionsMenu();
						Effect.disappear(loading, 300);
					} else {
						Toast.makeText(PublicProfileActivity.this, "error",
								Toast.LENGTH_LONG).show();
						finish();
					}
				} catch (Exception e) {
					// An exception while filling the views is treated like a failed fetch and
					// closes the screen.
					Toast.makeText(PublicProfileActivity.this, "error",
							Toast.LENGTH_LONG).show();
					finish();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				try {
					// Written on this thread and read by the handler only after the message is
					// sent.
					mGetUserById = Api.getUserById(PublicProfileActivity.this,
							publicUserId, myUser.id);
					// A response without a user throws here and is reported to the handler as a
					// failure.
					Utilities.log(mGetUserById.user.name);
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	public void follow(View v) {
		if (Utilities.haveInternetConnection(this)) {
			final ProgressDialog dialog = ProgressDialog.show(
					PublicProfileActivity.this, "",
					getString(R.string.waiting_text), true);
			dialog.show();
			// "1" asks to follow and "0" to unfollow, chosen from the current state.
			String s = "1";
			if (mGetUserById.user.following)
				s = "0";
			Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					dialog.cancel();
					if (msg.what == 1) {
						// Success reloads the whole profile so the button shows the new state.
						requestProfile();
					} else {
						Toast.makeText(PublicProfileActivity.this,
								getString(R.string.internet_error),
								Toast.LENGTH_LONG).show();
					}
				}
			};
			final String type = s;
			new Thread() {
				@Override
				public void run() {
					try {
						Api.followUser(getApplicationContext(),
								mGetUserById.user.id, myUser.id, type);
						mHandler.sendEmptyMessage(1);
					} catch (Exception e) {
						mHandler.sendEmptyMessage(-1);
					}
				}
			}.start();
		} else {
			Toast.makeText(PublicProfileActivity.this,
					getString(R.string.internet_error), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Menu is added only after loading, for another user's profile, and while "cenabled" is
		// true or unset.
		if (mGetUserById != null && myUser != null
				&& !mGetUserById.user.id.equals(myUser.id))
			if (Utilities.readSharedPreference(this, "cenabled", true))
				getMenuInflater().inflate(R.menu.profile, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		else if (item.getItemId() == R.id.messages) {
			Intent i = new Intent(this, ChatActivity.class);
			// The viewed user is passed as JSON in the "profile" extra.
			i.putExtra("profile", new Gson().toJson(mGetUserById.user));
			startActivity(i);
		}
		return super.onOptionsItemSelected(item);
	}
}
