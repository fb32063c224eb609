/*
 * Shows a one- or two-column grid of channels and routes taps to playback. The channels are either
 * a fixed list handed in or a list loaded for a category on a background thread. start() does the
 * loading, then posts to a Handler that fills in the category banner, empty text, adapter and ad
 * banner on the main thread. It runs on every resume and, for the "streams" category, on each
 * RefreshFragment event from the EventBus. A tap passes through playChannel, checkTotalPlay and
 * goToPlayer, which pick an external app, an optional prompt, a password check or a player
 * activity. Long-press or logo click on a user stream opens a play/edit/delete/info dialog.
 */
package com.tv.free.canales.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talleza.lib.util.Dialogs;
import com.talleza.lib.util.Utilities;
import com.bridador.free.R;
import com.tv.free.canales.MainActivity;
import com.tv.free.canales.PlayerActivity;
import com.tv.free.canales.VideoHandler;
import com.tv.free.canales.VideoViewActivity;
import com.tv.free.canales.adapter.ChannelsListAdapter;
import com.tv.free.canales.events.RefreshFragment;
import com.tv.free.canales.model.Category;
import com.tv.free.canales.model.Channel;
import com.tv.free.canales.model.Channels;
import com.tv.free.canales.model.Filters;
import com.tv.free.canales.model.VPN;
import com.tv.free.canales.profile.ProfileFragment;
import com.tv.free.canales.util.AdsManager;
import com.tv.free.canales.util.ApiCalls;
import com.tv.free.canales.util.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ChannelListFragment extends Fragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		ChannelsListAdapter.OnAdapterItemClickListener {
	/**
	 * Options dialog from showOptionsMenuForStream; the play, edit-save and delete handlers cancel
	 * it once their action is done.
	 */
	AlertDialog streamOptionsAlert = null;
	/**
	 * Category whose channels start() loads; null when the fragment was built from a fixed list,
	 * which makes start() publish that list without loading.
	 */
	private Category mCategory;
	private ChannelsListAdapter mAdapter;
	/**
	 * List being shown; start()'s background thread replaces it, and the Handler reads it
	 * afterwards to fill the adapter.
	 */
	private ArrayList<Channel> channels;
	private GridView listView;
	private View loading;
	private TextView emptyText;
	private TextView categoryMessage;
	/**
	 * Selected country values from Filters; start() drops channels whose country matches none of
	 * them, except in "favorites".
	 */
	private ArrayList<String> selectedCountries;
	RelativeLayout addViewContent;

	/**
	 * The category's list is not fetched here; start() fetches it on resume.
	 */
	public static ChannelListFragment newInstance(Category cat) {

		ChannelListFragment fragment = new ChannelListFragment();
		fragment.mCategory = cat;
		return fragment;
	}

	/**
	 * mCategory stays null, so start() publishes this list without loading.
	 */
	public static ChannelListFragment newInstance(Channels chans) {

		ChannelListFragment fragment = new ChannelListFragment();
		fragment.channels = chans.channels;
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		Util.log("OnActivity created");

		// Only the fixed-list factory sets channels before this point, so only that case publishes
		// at once; onResume then calls start() again.
		if (channels != null) {
			start();
			Util.log("OnActivity start");
		}

		// Paired with unregister in onDestroy, so events keep arriving while the fragment is
		// stopped but not yet destroyed.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus finds this handler by its name and parameter type. Only the category named
	 * "streams" reloads, because the edit and delete actions below post this event after changing
	 * a stream.
	 */
	public void onEvent(RefreshFragment event) {
		if (mCategory != null && mCategory.name.equals("streams")) {
			start();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// Any exception while building the view is printed, and the method returns null.
			View view = inflater.inflate(R.layout.fragment_station_list,
					container, false);

			listView = (GridView) view.findViewById(R.id.list);
			// The "show_as_grid" preference defaults to false: true gives two columns with 1px
			// gaps, false gives a single column that acts as a list.
			if (Util.readSharedPreference(getActivity(), "show_as_grid", false)) {
				listView.setNumColumns(2);
				listView.setVerticalSpacing(1);
				listView.setHorizontalSpacing(1);
			} else {
				listView.setNumColumns(1);
			}
			loading = view.findViewById(R.id.loading);
			emptyText = (TextView) view.findViewById(R.id.empty);
			categoryMessage = (TextView) view.findViewById(R.id.user_message);
			addViewContent = (RelativeLayout) view.findViewById(R.id.adview);
			mAdapter = new ChannelsListAdapter(getActivity());
			// The adapter calls onClickOnLogo on this fragment when a channel's logo is tapped.
			mAdapter.setOnAdapterItemClickListener(this);
			listView.setAdapter(mAdapter);

			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
			// Every scroll-state change hides the soft keyboard; onScroll does nothing.
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					Util.hideKeyboard(listView);
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});

			return view;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	public void start() {

		// A Handler created on the calling thread handles messages there. The lifecycle and event
		// callers run on the main thread, so handleMessage may touch views.
		final Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					// A category message shows only when it is non-empty. Each time it is shown,
					// its counter in the preferences goes up by one.
					if (mCategory != null
							&& !TextUtils.isEmpty(mCategory.message)) {
						// El mensaje de la categoria se muestra como maximo 5 veces
						String hash = Util.md5(mCategory.message
								+ mCategory.msg_bg_color);
						// The counter is keyed by the MD5 of message plus background colour, so a
						// new text or colour starts from zero. Example: stored 4 → shown, 5
						// written; next time 5 is not below 5 → hidden.
						if (Util.readSharedPreference(getActivity(), hash, 0l) < 5) {
							categoryMessage.setText(mCategory.message.trim());
							// Color.parseColor throws on an unparseable colour string. The catch
							// below then skips the empty text, adapter, ad and loading updates
							// that follow.
							categoryMessage.setBackgroundColor(Color
									.parseColor(mCategory.msg_bg_color));
							categoryMessage.setTextColor(Color
									.parseColor(mCategory.msg_text_color));
							categoryMessage.setVisibility(View.VISIBLE);
							Util.writeSharedPreference(getActivity(), hash,
									Util.readSharedPreference(getActivity(),
											hash, 0l) + 1);
						} else {
							categoryMessage.setVisibility(View.GONE);
						}

					} else {
						categoryMessage.setVisibility(View.GONE);
					}
					// With no channels, the empty-list text is shown instead of a blank grid.
					if (channels.size() == 0) {
						emptyText.setText(getString(R.string.text_no_item));
						emptyText.setVisibility(View.VISIBLE);
					} else {
						emptyText.setVisibility(View.GONE);
					}

					mAdapter.setData(channels);

					mAdapter.notifyDataSetChanged();
					// A banner request is made each time a list is published, not once per
					// fragment.
					AdsManager.requestBanner(getActivity(), addViewContent);
					loading.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// A fixed list needs no loading, so the message is posted directly and no thread is
		// started.
		if (mCategory == null && channels != null) {
			Util.log("OnActivity send empty");
			mHandler.sendEmptyMessage(1);
		} else {
			// The category path runs the network or database calls off the main thread. It assumes
			// mCategory is non-null here.
			new Thread() {

				public void run() {
					try {
						selectedCountries = Filters
								.getSelectedCountries(getActivity());
						// The category name is compared with the localized "last_added" string: a
						// match fetches news through ApiCalls, anything else loads the category by
						// name.
						if (mCategory.name.equals(getString(R.string.last_added))) {
							channels = ApiCalls
									.getNews(getActivity()).channels;
						} else {
							channels = Channels
									.getChannels(getActivity(),
											mCategory.name, "").channels;
							if (selectedCountries.size() > 0
									&& !mCategory.name.equals("favorites")) {
								// Removing an item shifts the later ones left, so i-- re-checks
								// the same index. Example: [AR, MX, ES] with [MX] selected → AR
								// removed, MX kept at 0, ES removed → [MX].
								for (int i = 0; i < channels.size(); i++) {
									boolean remove = true;
									for (String sc : selectedCountries) {
										if (channels.get(i).country.equals(sc)) {
											remove = false;
										}
									}
									if (remove) {
										channels.remove(i);
										i--;
									}
								}
							}
						}

						// Posted only after the list is assigned. If an exception is thrown first,
						// no message is sent and the loading view stays visible.
						mHandler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so edits made in other screens show when the user returns.
		start();
	}

	/**
	 * Returns true, consuming the long click, only for user streams (is_stream == 1). Other
	 * channels get false and no dialog.
	 */
	private Boolean showOptionsMenuForStream(final Channel chan) {
		AlertDialog.Builder streamOptionsDialog = new AlertDialog.Builder(getActivity());
		if (chan.is_stream == 1) {
			View layout = View.inflate(getActivity(),
					R.layout.dialog_stream_options, null);
			View button_play = layout.findViewById(R.id.button_play);
			// Each button carries the channel as its tag. The shared listener reads it back and
			// switches on the button id.
			button_play.setTag(chan);
			button_play.setOnClickListener(streamDetailsClickListener);

			View button_delete = layout.findViewById(R.id.button_delete);
			button_delete.setTag(chan);
			button_delete.setOnClickListener(streamDetailsClickListener);

			View button_edit = layout.findViewById(R.id.button_edit);
			button_edit.setTag(chan);
			button_edit.setOnClickListener(streamDetailsClickListener);

			View button_info = layout.findViewById(R.id.button_info);
			button_info.setTag(chan);
			button_info.setOnClickListener(streamDetailsClickListener);

			streamOptionsDialog.setView(layout);

			streamOptionsDialog.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();

						}
					});

			streamOptionsAlert = streamOptionsDialog.create();
			streamOptionsAlert.show();
			return true;
		}
		return false;

	}

	View.OnClickListener streamDetailsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The channel comes from the tag set in showOptionsMenuForStream, so one listener
			// serves every option dialog.
			final Channel chan = (Channel) v.getTag();
			switch (v.getId()) {
			case R.id.button_info:

				// The info dialog shows the channel's name and its data field, which holds the
				// stream URL.
				AlertDialog.Builder detailsDialog = new AlertDialog.Builder(getActivity());
				View layoutDetails = View.inflate(getActivity(),
						R.layout.dialog_stream_details, null);

				TextView stream_name_text = (TextView) layoutDetails
						.findViewById(R.id.stream_name);
				stream_name_text.setText("Title: " + chan.name);

				TextView stream_url_text = (TextView) layoutDetails
						.findViewById(R.id.stream_url);
				stream_url_text.setText("Source: " + chan.data);

				detailsDialog.setView(layoutDetails);
				detailsDialog.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				detailsDialog.create().show();

				break;

			case R.id.button_play:
				// Play uses the same path as a normal tap that is not a 9stream channel, then
				// closes the options dialog.
				playChannel(chan);
				streamOptionsAlert.cancel();
				break;
			case R.id.button_edit:

				// Editing reuses the add-stream layout, with its title changed and both fields
				// prefilled from the channel.
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						getActivity());
				final View layout = View.inflate(getActivity(),
						R.layout.dialog_add_stream, null);
				TextView textView1 = (TextView) layout
						.findViewById(R.id.textView1);
				textView1.setText(getString(R.string.str_op_edit));

				final EditText stream_name = (EditText) layout
						.findViewById(R.id.stream_name);
				stream_name.setText(chan.name);
				final EditText stream_url = (EditText) layout
						.findViewById(R.id.stream_url);
				stream_url.setText(chan.data);

				alertDialog.setView(layout);
				// The real handler is attached to the button after show(). A button listener set
				// that way does not auto-dismiss the dialog, so it stays open when validation
				// fails.
				alertDialog.setPositiveButton(getString(R.string.ok), null);
				alertDialog.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}

						});
				final AlertDialog d = alertDialog.create();
				d.show();

				d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								// Una URL especial concede el permiso y reinicia la app
								if (stream_url.getText().toString()
										.equals("streamcode.example")) {
									ProfileFragment.setPermissionGranted(
											getActivity(), true);
									// NEW_TASK together with CLEAR_TASK drops the current activity
									// stack, so MainActivity starts fresh with the new permission.
									Intent i = new Intent(getActivity(),
											MainActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(i);
								} else {
									Boolean error = false;
									// Both fields are checked before returning, so both error
									// marks can show at once.
									if (TextUtils.isEmpty(stream_name.getText()
											.toString())) {
										error = true;
										stream_name.setError(getString(R.string.stream_dialog_name_error));
									}
									if (TextUtils.isEmpty(stream_url.getText()
											.toString())) {
										error = true;
										stream_url.setError(getString(R.string.stream_dialog_url_error));
									}
									if (!error) {
										final ProgressDialog dialog = ProgressDialog
												.show(getActivity(),
														"",
														getString(R.string.waiting_text),
														true);
										// Created on the main thread inside the click. After the
										// save it posts RefreshFragment, closes the progress and
										// options dialogs, and asks MainActivity to reload all
										// channels.
										final Handler mHandler = new Handler() {
											@Override
											public void handleMessage(
													Message msg) {

												EventBus.getDefault().post(
														new RefreshFragment());
												dialog.cancel();
												streamOptionsAlert.cancel();
												((MainActivity) getActivity())
														.getAllChannels();

											}
										};
										new Thread() {

											public void run() {

												// The edited values are copied into the same Channel
												// object the adapter holds. The country becomes the
												// URL's host, or null if the text has no host.
												chan.name = stream_name
														.getText().toString();
												Uri uri = Uri.parse(stream_url
														.getText().toString());
												chan.data = stream_url
														.getText().toString();
												chan.country = uri.getHost();

												Channels channels = new Channels();
												channels.channels = new ArrayList<Channel>();
												channels.channels.add(chan);
												// An edit is a delete followed by an insert of a
												// one-item Channels, so the row is replaced under
												// the same id.
												Channels.deleteChannel(
														getActivity(), chan.id);
												channels.setOnDatabase(getActivity());
												mHandler.sendEmptyMessage(1);

											}
										}.start();

										// The edit dialog closes right away, while the progress
										// dialog stays until the save Handler runs.
										d.cancel();
									}
								}
							}
						});

				break;
			case R.id.button_delete:

				// The confirm button deletes by id, reloads MainActivity's channels, posts
				// RefreshFragment and closes the options dialog. Cancel only closes the
				// confirmation.
				Dialogs.genericOkCancelAlert(getActivity(),
						getString(R.string.str_op_delete),
						getString(R.string.logout_subtitle),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Channels.deleteChannel(getActivity(), chan.id);
								((MainActivity) getActivity()).getAllChannels();
								EventBus.getDefault().post(
										new RefreshFragment());
								streamOptionsAlert.cancel();
							}
						}, getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}, getString(R.string.cancel));
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The adapter item at the pressed position decides whether the long press is consumed.
		return showOptionsMenuForStream(mAdapter.getItem(position));

	}

	/**
	 * Channels flagged bsplayer go to one external player package. If that package is missing, an
	 * install prompt appears instead. All other channels go on to checkTotalPlay.
	 */
	private void playChannel(Channel chan) {
		if (chan.bsplayer == 1) {
			if (Util.isPackagesInstalled(getActivity(),
					"com.bsplayer.bspandroid.free")) {
				Util.log("BSPlayer installed");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(chan.data));
				// An explicit component sends the intent to that package's entry activity.
				// setDataAndType then sets the same URI again, this time with a video MIME type.
				intent.setClassName("com.bsplayer.bspandroid.free", "com.bsplayer.bsplayeran.CmdParse");
				intent.setDataAndType(Uri.parse(chan.data), "video/*");
				startActivity(intent);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getString(R.string.bsplayer_message))
						.setTitle(getString(R.string.bsplayer_title)).setCancelable(false)
						.setPositiveButton(getString(R.string.bsplayer_install),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.bsplayer.bspandroid.free");
										Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
										try {
											startActivity(goToMarket);
										} catch (ActivityNotFoundException e) {
											Toast.makeText(getActivity(), "Could not able to launch the market.", Toast.LENGTH_LONG).show();
										}
									}
								})
						.setNegativeButton(getString(R.string.bsplayer_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Declining the install closes the whole host activity, not just
								// the dialog.
								getActivity().finish();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else {
			checkTotalPlay(chan);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Channel chan = mAdapter.getItem(position);
		if (chan.is9Stream()) {
			// 9stream data is "url referrer" separated by a space; the referrer, when there is one,
			// goes in the "referal" extra
			String[] tmp = chan.data.split(" ");
			Utilities.log("9stream " + chan.data);
			Intent i = new Intent(getActivity(), VideoHandler.class);
			i.setData(Uri.parse(tmp[0].trim()));
			// A data string with no space gives an empty referrer, and no extra is added. Text
			// after a second space is ignored.
			String referal = tmp.length > 1 ? tmp[1].trim() : "";
			if (referal != null && referal.length() > 0) {
				i.putExtra("referal", referal);
			}
			startActivity(i);
		} else {
			playChannel(chan);
		}
	}

	/**
	 * May show a server-defined prompt before playback. Example: counter default 1 → shown, 2
	 * written; 2 → 3; 3 → 4; 4 is over 3 → skipped, so at most three times. It shows only when
	 * "ismx" is false, a given package is absent, the channel is isTotalPlay, and a stored
	 * "vpn_msg" JSON is enabled.
	 */
	private void checkTotalPlay(final Channel mChannel) {

		int total_shows;

		try {
			total_shows = (int) Util.readSharedPreference(getActivity(),
					"total_play_shows", 1l);
			if (!Util.readSharedPreference(getActivity(), "ismx", false)
					&& !Util.isPackagesInstalled(getActivity(), "org.hola")
					&& mChannel.isTotalPlay() && total_shows <= 3) {

				// If parsing the stored JSON throws, the method returns without playing. An
				// exception in the outer block instead falls through to goToPlayer.
				try {
					String msg = Util.readSharedPreference(getActivity(),
							"vpn_msg", "");
					if (msg.trim().length() > 0) {
						final VPN v = new Gson().fromJson(msg, VPN.class);
						if (v.enabled) {
							Dialogs.genericOkCancelAlert(getActivity(), v.title,
									v.message,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// The OK button opens the VPN object's url with a
											// generic view intent. If no app handles it, a toast
											// is shown.
											Uri uri = Uri.parse(v.url);
											Intent goToMarket = new Intent(
													Intent.ACTION_VIEW, uri);
											try {
												startActivity(goToMarket);
											} catch (ActivityNotFoundException e) {
												Toast.makeText(
														getActivity(),
														"Could not able to launch the market.",
														Toast.LENGTH_LONG)
														.show();
											}
										}

									},
									v.ok_button,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// The cancel button opens video_url when it is
											// non-empty. Otherwise playback continues through
											// goToPlayer.
											if (v.video_url.length() > 0) {
												Uri uri = Uri.parse(v.video_url);
												Intent videoIntent = new Intent(
														Intent.ACTION_VIEW, uri);
												try {
													startActivity(videoIntent);
												} catch (ActivityNotFoundException e) {
													Toast.makeText(
															getActivity(),
															"Could not able to launch video activity.",
															Toast.LENGTH_LONG)
															.show();
												}
											} else {
												goToPlayer(mChannel);
											}

										}

									}, v.cancel_button);

							// The counter is written only when the prompt is actually shown.
							Util.writeSharedPreference(getActivity(),
									"total_play_shows", total_shows + 1);
							// Returning here means playback waits for the prompt; only the cancel
							// path can reach goToPlayer.
							return;
						}

					}
				} catch (Exception e) {
					return;
				}

			}
		} catch (Exception e) {
		}
		goToPlayer(mChannel);
	}

	/**
	 * Adult channels (xxx == 1) ask for the stored password only when one is set. A wrong entry
	 * just closes the dialog with no message and no playback.
	 */
	private void goToPlayer(final Channel mChannel) {
		final String adults_password = Util.readSharedPreference(
				getActivity(), "adults_password", "");
		if (mChannel.xxx == 1 && !TextUtils.isEmpty(adults_password)) {
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setTitle(getString(R.string.get_xxx_pasword));

			final EditText input = new EditText(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			input.setLayoutParams(lp);
			alertDialog.setView(input);
			alertDialog.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String password = input.getText().toString();
							if (password.equals(adults_password)) {

								// After the password check, the player is chosen the same way as
								// the id branch below, and local or stream channels are not
								// special-cased.
								Intent intent = new Intent(
										getActivity(),
										mChannel.special_channel == 0 ? PlayerActivity.class
												: VideoViewActivity.class);
								intent.putExtra("id", mChannel.id);
								startActivity(intent);
							}

						}
					});
			alertDialog.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}

					});
			alertDialog.show();
		} else {
			Intent i = new Intent();
			// Local videos and user streams hand the URL straight to PlayerActivity. Other
			// channels pass only their id, going to PlayerActivity when special_channel is 0 and
			// to VideoViewActivity otherwise.
			if (mChannel.isLocalVideo || mChannel.is_stream == 1) {
				i.setClass(getActivity(), PlayerActivity.class);
				i.putExtra("video_url", mChannel.data);
				i.putExtra("isLocalVideo", mChannel.isLocalVideo);
			} else {
				i.setClass(getActivity(),
						mChannel.special_channel == 0 ? PlayerActivity.class
								: VideoViewActivity.class);
				i.putExtra("id", mChannel.id);
			}
			startActivity(i);
		}
	}

	@Override
	public void onClickOnLogo(Channel chan) {
		showOptionsMenuForStream(chan);

	}

}
