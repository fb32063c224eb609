/*
 * Drives the profile drawer: it shows the stored user's avatar and name above a menu of actions,
 * and offers static helpers that other screens use to read and save the user as JSON in shared
 * preferences, along with a permission flag. On every resume, drawProfile reloads the user from
 * preferences and redraws the header. The menu is built only once, guarded by the adapter being
 * null; a background thread then fetches the server's app version and, through a main-thread
 * Handler, marks the adapter when a newer one exists. Menu clicks are dispatched by each item's
 * icon resource, and the host activity must implement NavigationDrawerCallbacks, which onAttach
 * enforces.
 */
package com.tv.free.canales.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talleza.lib.util.Dialogs;
import com.talleza.lib.util.Utilities;
import com.bridador.free.R;
import com.squareup.picasso.Picasso;
import com.tv.free.canales.SettingsActivity;
import com.tv.free.canales.adapter.ProfileAdapter;
import com.tv.free.canales.model.GetActivity;
import com.tv.free.canales.model.GetAppVersion;
import com.tv.free.canales.model.ProfileMenuItem;
import com.tv.free.canales.model.PushNotification;
import com.tv.free.canales.model.User;
import com.tv.free.canales.util.Api;
import com.tv.free.canales.util.Util;

import java.util.ArrayList;

public class ProfileFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * getAvatarUrl appends the avatar value straight after the trailing slash, so an avatar named
	 * "a.png" becomes this base followed by "a.png".
	 */
	private static final String AVATAR_BASE_URI = "http://media.example/admin/avatars/";
	private ProfileAdapter adapter;
	private ListView profile_list;
	/**
	 * Filled once by setProfileOptions and handed to the adapter, which shows these same items.
	 */
	private ArrayList<ProfileMenuItem> profileOptions = new ArrayList<ProfileMenuItem>();
	private ImageView avatar;
	private TextView username;
	private View profile_layer;
	/**
	 * Copy loaded by drawProfile; the change-name dialog edits this object and saves it back.
	 */
	private User user;

	private NavigationDrawerCallbacks mCallbacks;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Failing cast is rethrown with a clearer message, so attaching to a host without the
			// callback interface fails at once instead of later in onItemClick.
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must implement NavigationDrawerCallbacks.");
		}
	}

	public static String getAvatarUrl(String avatar) {
		return AVATAR_BASE_URI + avatar;
	}

	public interface NavigationDrawerCallbacks {
		void closeProfileDrawer();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Returns false when the flag was never written, so favourites are hidden until
	 * setPermissionGranted(true) is called.
	 */
	public static Boolean isPermissionGranted(Context mContext){
		return Utilities.readSharedPreference(mContext, "PermissionGranted",
				false);
	}
	
	/**
	 * Drops the activity entries of type "favorite_channel" unless the permission flag is set.
	 */
	public static void removeFavoriteChannels(Context mContext, ArrayList<GetActivity.UserActivity> activity){
		if(!isPermissionGranted(mContext)){
			// Example: for [favorite_channel, favorite_channel, other], i=0 removes the first,
			// drops back to -1, then i=0 removes the second, and "other" remains.
			for(int i=0; i < activity.size(); i++){
				// The i-- re-checks the index that the next element shifted into.
				if(activity.get(i).activity_type.equals("favorite_channel")){
					activity.remove(i);
					i--;
				}
			}
		}
	}

	/**
	 * Stored under the same key isPermissionGranted reads, so the change applies to the next
	 * removeFavoriteChannels call.
	 */
	public static void setPermissionGranted(Context mContext, Boolean isGranted) {
		Utilities.writeSharedPreference(mContext, "PermissionGranted",
				isGranted);
	}
	
	/**
	 * Reads back whatever saveUser last wrote under "user" and rebuilds it with Gson.
	 */
	public static User getUser(Context mContext) {
		return new Gson().fromJson(
				Utilities.readSharedPreference(mContext, "user", ""),
				User.class);
	}

	/**
	 * The local copy is written synchronously first; with updateLive the server update runs on a
	 * new thread and its exceptions are dropped, so the stored user stays changed even if the
	 * upload fails.
	 */
	public static void saveUser(final Context mContext, final User user,
			Boolean updateLive) {
		Utilities.writeSharedPreference(mContext, "user",
				new Gson().toJson(user));
		if (updateLive) {
			new Thread() {
				@Override
				public void run() {
					try {
						Api.updateUser(mContext, user);
					} catch (Exception e) {
					}
				}
			}.start();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.layout_profile, container, false);

		avatar = (ImageView) v.findViewById(R.id.avatar);
		username = (TextView) v.findViewById(R.id.username);
		profile_layer = v.findViewById(R.id.profile_layer);
		profile_list = (ListView) v.findViewById(R.id.profile_list);
		// Header clicks are wired later in drawProfile; only list item clicks are set here.
		profile_list.setOnItemClickListener(this);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloading on each resume makes a user saved elsewhere while this fragment was hidden
		// show up on return.
		drawProfile();
	}

	private void drawProfile() {
		user = getUser(getActivity());

		// Picasso fetches the image asynchronously and fills the view when it arrives.
		Picasso.with(getActivity()).load(getAvatarUrl(user.avatar))
				.into(avatar);
		avatar.setOnClickListener(this);

		username.setText(user.name);
		profile_layer.setOnClickListener(this);

		// Does nothing after the first call, so later resumes redraw only the header.
		setProfileOptions();
	}

	private void setProfileOptions() {
		// Guard keeps later resumes from appending a second copy of every item to profileOptions.
		if (adapter == null) {
			ProfileMenuItem news = new ProfileMenuItem();
			news.icon = R.drawable.ic_action_news;
			news.title = getString(R.string.pr_op_news);
			profileOptions.add(news);

			ProfileMenuItem friends = new ProfileMenuItem();
			friends.icon = R.drawable.ic_action_friends;
			friends.title = getString(R.string.pr_op_friends);
			profileOptions.add(friends);

			// Messages entry appears only when "cenabled" is true, the default when unset, so the
			// list has five or six items.
			if (Utilities.readSharedPreference(getActivity(), "cenabled", true)) {
				ProfileMenuItem messages = new ProfileMenuItem();
				messages.icon = R.drawable.ic_action_messages;
				messages.title = getString(R.string.pr_op_messages);
				profileOptions.add(messages);
			}

			ProfileMenuItem settings = new ProfileMenuItem();
			settings.icon = R.drawable.ic_action_profile_settings;
			settings.title = getString(R.string.pr_op_settings);
			profileOptions.add(settings);

			ProfileMenuItem app_version = new ProfileMenuItem();
			app_version.icon = R.drawable.ic_action_notification_system_update;
			app_version.title = getString(R.string.pr_op_app_version);
			profileOptions.add(app_version);

			ProfileMenuItem logout = new ProfileMenuItem();
			logout.icon = R.drawable.ic_action_action_logout;
			logout.title = getString(R.string.pr_op_logout);
			profileOptions.add(logout);

			adapter = new ProfileAdapter(getActivity(), profileOptions);
			profile_list.setAdapter(adapter);

			// Created on the main thread, so handleMessage runs there and may touch the adapter.
			Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						GetAppVersion mGetAppVersion = (GetAppVersion) msg.obj;
						// Example: installed version "12" and server ordinal 13 set the update
						// flag; 12 against 12 changes nothing. A parse failure or a missing
						// message object lands in the catch and is ignored.
						int appVersion = Integer.parseInt(Utilities
								.getAppVersion(getActivity()));
						if (mGetAppVersion.app_version_ordinal > appVersion) {
							// El usuario no tiene la última versión
							adapter.setUpdateAvailable(true);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {

					}
				}
			};
			// Network call stays off the main thread; on any error no message is sent, so no
			// update mark appears.
			new Thread() {
				@Override
				public void run() {
					try {
						GetAppVersion mGetAppVersion = Api
								.getAppVersion(getActivity());
						Message msg = new Message();
						msg.obj = mGetAppVersion;
						mHandler.sendMessage(msg);
					} catch (Exception e) {

					}
				}
			}.start();
		}
	}

	@Override
	public void onClick(View view) {
		// The avatar and profile_layer listeners are attached in drawProfile.
		switch (view.getId()) {
		case R.id.profile_layer:
		case R.id.username:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.options));
			// Array order defines `which` below: 0 changes the avatar, 1 renames.
			final String[] options = { getString(R.string.change_avatar),
					getString(R.string.change_name) };
			builder.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						startActivity(new Intent(getActivity(),
								ChangeAvatarActivity.class));
						break;
					case 1:
						AlertDialog.Builder mAlert = new AlertDialog.Builder(
								getActivity());
						mAlert.setTitle(getString(R.string.change_name));
						final EditText input = new EditText(getActivity());
						// Prefilled with the current name so the user edits rather than retypes
						// it.
						input.setText(user.name);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						input.setLayoutParams(lp);
						mAlert.setView(input);
						mAlert.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										String username = input.getText()
												.toString();
										// Empty input leaves the name unchanged; otherwise it is
										// saved locally and pushed to the server, then the header
										// is redrawn.
										if (!TextUtils.isEmpty(username)) {
											user.name = username;
											saveUser(getActivity(), user, true);
											drawProfile();
										}
									}
								});
						mAlert.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										dialog.cancel();
									}
								});
						mAlert.show();
						break;
					}
				}
			});
			builder.show();
			break;
		case R.id.avatar:
			startActivity(new Intent(getActivity(), ChangeAvatarActivity.class));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dispatching by icon instead of position keeps each action correct when the optional
		// messages item is absent and later items shift up.
		final int icon = adapter.getItem(position).icon;

		switch (icon) {
		case R.drawable.ic_action_news:
			startActivity(new Intent(getActivity(),
					UsersActivitiesActivity.class));
			break;
		case R.drawable.ic_action_friends:
			startActivity(new Intent(getActivity(), FriendsActivity.class));
			break;
		case R.drawable.ic_action_messages:
			startActivity(new Intent(getActivity(),
					ConversationsListActivity.class));
			break;
		case R.drawable.ic_action_action_logout:
			Dialogs.genericOkCancelAlert(getActivity(),
					getString(R.string.logout_title),
					getString(R.string.logout_subtitle),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Logout clears app data and cancels notifications, then shows a
							// spinner that closes the activity and ends the process after 1500 ms.
							dialog.cancel();
							Util.clearApplicationData(getActivity()
									.getApplicationContext());
							PushNotification
									.cancelAllNotification(getActivity());
							final ProgressDialog loader = ProgressDialog
									.show(getActivity(), "",
											getString(R.string.waiting_text),
											true);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									loader.cancel();
									getActivity().finish();
									System.exit(0);
								}
							}, 1500);
						}
					}, getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}, getString(R.string.cancel));
			break;
		case R.drawable.ic_action_profile_settings:
			// Null check lets the settings screen still open if no callback was stored.
			if (mCallbacks != null) {
				mCallbacks.closeProfileDrawer();
			}
			startActivity(new Intent(getActivity(), SettingsActivity.class));
			break;
		case R.drawable.ic_action_notification_system_update:
			// The dialog opens at once with its loading view, and its contents are filled when the
			// version fetch returns.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					getActivity());
			View layout = View.inflate(getActivity(),
					R.layout.dialog_app_version, null);

			final View loading = layout.findViewById(R.id.loading);
			final TextView title_version = (TextView) layout
					.findViewById(R.id.title_version);

			// The "_APP_VERSION_" placeholder in the title string is replaced with the installed
			// version name.
			title_version.setText(getString(R.string.app_version_title)
					.replace("_APP_VERSION_",
							Utilities.getAppVersionName(getActivity()) + ""));

			final TextView available_update_title = (TextView) layout
					.findViewById(R.id.available_update_title);
			final View button_info = layout.findViewById(R.id.button_info);
			final Button button_google_play = (Button) layout
					.findViewById(R.id.button_google_play);
			final Button button_alternatives = (Button) layout
					.findViewById(R.id.button_alternatives);

			alertDialog.setView(layout);
			alertDialog.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			alertDialog.create().show();

			Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						final GetAppVersion mGetAppVersion = (GetAppVersion) msg.obj;
						// A failed fetch sends a message without a version: the spinner goes and
						// the error shows.
						loading.setVisibility(View.GONE);
						int appVersion = Integer.parseInt(Utilities
								.getAppVersion(getActivity()));
						available_update_title.setVisibility(View.VISIBLE);
						// Example: server ordinal 13 against installed 12 turns the title red with
						// " (v" plus the nominal version plus ")" and shows the buttons; an equal
						// or lower ordinal leaves the title with the layout's text.
						if (mGetAppVersion.app_version_ordinal > appVersion) {
							// El usuario no tiene la última versión
							available_update_title
									.setText(getString(R.string.app_version_update_available)
											+ " (v"
											+ mGetAppVersion.app_version_nominal
											+ ")");
							available_update_title
									.setTextColor(getResources().getColor(
											R.color.red));
							button_info.setVisibility(View.VISIBLE);

							// The alternatives button is shown only when the server gave no Play
							// link.
							if (TextUtils.isEmpty(mGetAppVersion.app_version_play))
								button_alternatives.setVisibility(View.VISIBLE);
							else
								button_alternatives.setVisibility(View.GONE);

							button_google_play
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// With no Play link this explains the store is
											// unavailable; otherwise it opens the link with
											// ACTION_VIEW.
											if (TextUtils
													.isEmpty(mGetAppVersion.app_version_play)) {
												Dialogs.genericOkAlert(
														getActivity(),
														getString(R.string.app_version_button_play),
														getString(R.string.app_version_play_unavailable),
														null,
														getString(R.string.ok));
											} else {
												Intent sharingIntent = new Intent(
														Intent.ACTION_VIEW);
												sharingIntent.setData(Uri
														.parse(mGetAppVersion.app_version_play));
												startActivity(sharingIntent);
											}
										}
									});
							button_alternatives
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent sharingIntent = new Intent(
													Intent.ACTION_VIEW);
											sharingIntent
													.setData(Uri
															.parse(mGetAppVersion.app_version_alternative));
											startActivity(sharingIntent);
										}
									});
						}
					} catch (Exception e) {
						// Any exception here, including a null message object after a failed
						// fetch, ends with the internet error text.
						available_update_title.setText(R.string.internet_error);
					}
				}
			};
			new Thread() {
				@Override
				public void run() {
					try {
						GetAppVersion mGetAppVersion = Api
								.getAppVersion(getActivity());
						Message msg = new Message();
						msg.obj = mGetAppVersion;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						// Empty message carries a null obj, which the handler turns into the error
						// text.
						mHandler.sendEmptyMessage(0);
					}
				}
			}.start();
			break;
		}
	}
}
