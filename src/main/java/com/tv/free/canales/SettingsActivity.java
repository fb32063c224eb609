/*
 * Settings screen that binds three checkboxes to shared preferences and offers name and avatar
 * changes. The grid and hardware-acceleration boxes load their stored value and write every toggle
 * straight back. The adults box is shown only when ProfileFragment grants permission. Its listener
 * gates switching it on behind an age question plus a new password, and switching it off behind
 * that same password. Whenever a dialog is declined, it restores the box without re-entering
 * itself. Any finish of this screen ends in onDestroy, which relaunches MainActivity in a fresh
 * task.
 */
package com.tv.free.canales;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bridador.free.R;
import com.tv.free.canales.model.User;
import com.tv.free.canales.profile.ChangeAvatarActivity;
import com.tv.free.canales.profile.ProfileFragment;
import com.tv.free.canales.util.Dialogs;
import com.tv.free.canales.util.Tracking;
import com.tv.free.canales.util.Util;

public class SettingsActivity extends ActionBarActivity {
	/**
	 * Bound to the generic R.id.checkBox view; onCreate either gives it the stored value and the
	 * adults listener or hides it.
	 */
	CheckBox checkBoxAdults;
	CheckBox checkBox_show_as_grid;
	CheckBox checkBox_hwaccel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(getString(R.string.pr_op_settings));
		checkBoxAdults = (CheckBox) findViewById(R.id.checkBox);
		checkBox_show_as_grid = (CheckBox) findViewById(R.id.checkBox_show_as_grid);
		checkBox_hwaccel = (CheckBox) findViewById(R.id.checkBox_hwaccel);
		
		// The stored value is applied before the listener is attached, so loading it does not
		// write the preference back.
		checkBox_show_as_grid.setChecked(Util.readSharedPreference(getApplicationContext(),
				"show_as_grid", false));

		checkBox_show_as_grid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Util.writeSharedPreference(getApplicationContext(), "show_as_grid", isChecked);
			}
		});
		
		// Read and write use the same "harware_accelerated" key; changing the spelling in only one
		// place would make the box lose its state.
		checkBox_hwaccel.setChecked(Util.readSharedPreference(getApplicationContext(),
				"harware_accelerated", false));

		checkBox_hwaccel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Util.writeSharedPreference(getApplicationContext(), "harware_accelerated", isChecked);
			}
		});

		// Without permission the box leaves the layout and never gets a listener, so the adults
		// preference cannot be changed from this screen.
		if (ProfileFragment.isPermissionGranted(this)) {
			checkBoxAdults.setChecked(Util.readSharedPreference(getApplicationContext(),
					"adults", false));
			// Attached only after setChecked, so restoring the saved value does not open the
			// confirmation dialogs.
			checkBoxAdults.setOnCheckedChangeListener(adultsCheckedChangedListener);
		} else {
			checkBoxAdults.setVisibility(View.GONE);
		}
		Tracking.trackView(this, "Ajustes");
	}
	
	/**
	 * Takes a View, the signature an XML onClick handler needs; the view itself is not used.
	 */
	public void changeAvatar(View v) {
		startActivity(new Intent(this, ChangeAvatarActivity.class));	
	}
	
	public void changeName(View v) {
		// The current name pre-fills the field, and this same User object is edited and saved on
		// OK.
		final User user = ProfileFragment.getUser(this);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				SettingsActivity.this);
		alertDialog.setTitle(getString(R.string.change_name));
		final EditText input = new EditText(this);
		input.setText(user.name);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		input.setLayoutParams(lp);
		alertDialog.setView(input);

		alertDialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						String username = input.getText().toString();
						// An empty entry saves nothing; any other text, even "  " made only of
						// spaces, becomes the new name and is saved.
						if (!TextUtils.isEmpty(username)) {
							user.name = username;
							ProfileFragment.saveUser(SettingsActivity.this, user, true);
						}
					}
				});

		alertDialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.cancel();
					}
				});

		alertDialog.show();	
	}

	/**
	 * Kept in a field so dialog handlers can detach it, change the box in code and re-attach this
	 * same instance; while it is attached, setChecked calls back into it and would open another
	 * dialog.
	 */
	CompoundButton.OnCheckedChangeListener adultsCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Ticking leads to the age question and a new password; unticking asks for the stored
			// password.
			if (isChecked) {
				// The first listener goes with the "yes" label and leads to the password prompt;
				// the second goes with the "no" label, resets the preference and closes the
				// screen.
				Dialogs.genericOkCancelAlert(SettingsActivity.this,
						SettingsActivity.this
								.getString(R.string.adult_content),
						SettingsActivity.this.getString(R.string.have18years),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (dialog != null)
									dialog.cancel();
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(
										SettingsActivity.this);
								alertDialog.setTitle(SettingsActivity.this
										.getString(R.string.xxx_pasword));
								final EditText input = new EditText(
										SettingsActivity.this);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.FILL_PARENT);
								input.setLayoutParams(lp);
								alertDialog.setView(input);

								alertDialog
										.setPositiveButton(
												SettingsActivity.this
														.getString(R.string.ok),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {

														String password = input
																.getText()
																.toString();
														// Only a non-empty password turns adult content on,
														// and the flag and the password are written
														// together.
														if (!TextUtils
																.isEmpty(password)) {
															Util.writeSharedPreference(
																	getApplicationContext(),
																	"adults",
																	true);
															Util.writeSharedPreference(
																	getApplicationContext(),
																	"adults_password",
																	password);
														} else {
															// The listener is detached while unticking;
															// otherwise the untick would re-enter the disable
															// branch and, with a password already stored, ask
															// for it.
															checkBoxAdults.setOnCheckedChangeListener(null);
															checkBoxAdults.setChecked(false);
															checkBoxAdults.setOnCheckedChangeListener(adultsCheckedChangedListener);
														}
													}
												});

										alertDialog
												.setNegativeButton(
														SettingsActivity.this
																.getString(R.string.cancel),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// Cancelling the password prompt clears both keys
																// before unticking, so no half-enabled state is left
																// behind.
																Util.writeSharedPreference(
																		getApplicationContext(),
																		"adults",
																		false);
																Util.writeSharedPreference(
																		getApplicationContext(),
																		"adults_password",
																		"");
																checkBoxAdults.setOnCheckedChangeListener(null);
																checkBoxAdults.setChecked(false);
																checkBoxAdults.setOnCheckedChangeListener(adultsCheckedChangedListener);
																dialog.cancel();
															}
														});
										alertDialog.show();

								}
							},
							SettingsActivity.this.getString(R.string.yes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Declining the age question clears both keys before the box
									// is unticked.
									Util.writeSharedPreference(
											getApplicationContext(),
											"adults", false);
									Util.writeSharedPreference(
											getApplicationContext(),
											"adults_password",
											"");
									// The listener stays attached here, so unticking re-enters its
									// else branch. The password was just cleared to "", so that
									// branch finds it empty and opens no dialog.
									checkBoxAdults.setChecked(false);
									if (dialog != null)
										dialog.cancel();
									// finish() leads on to onDestroy, which starts MainActivity
									// again.
									finish();
								}

							}, SettingsActivity.this.getString(R.string.no));
			} else {

				// An empty default means no password is stored.
				final String password = Util.readSharedPreference(
						getApplicationContext(),
						"adults_password", "");

				// Only a stored password is asked for; with none, unticking opens no dialog and
				// writes nothing here.
				if (!TextUtils.isEmpty(password)) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							SettingsActivity.this);
					alertDialog.setTitle(getString(R.string.get_xxx_pasword));
					final EditText input = new EditText(SettingsActivity.this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					input.setLayoutParams(lp);
					alertDialog.setView(input);

					alertDialog.setPositiveButton(SettingsActivity.this
							.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									String passwordInput = input.getText()
											.toString();
									// Exact, case-sensitive match: with "abc" stored, typing "ABC"
									// fails and the box is ticked again. Success clears the
									// password, so turning adult content on again needs a new one.
									if (passwordInput.equals(password)) {
										Util.writeSharedPreference(
												getApplicationContext(),
												"adults", false);
										Util.writeSharedPreference(
												getApplicationContext(),
												"adults_password",
												"");
									} else {
										// Adult content stays on, so the box is ticked again
										checkBoxAdults.setOnCheckedChangeListener(null);
										checkBoxAdults.setChecked(true);
										checkBoxAdults.setOnCheckedChangeListener(adultsCheckedChangedListener);
									}
								}
							});

					alertDialog.setNegativeButton(
							SettingsActivity.this.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// Re-check the box without triggering this listener again
									checkBoxAdults
											.setOnCheckedChangeListener(null);
									checkBoxAdults.setChecked(true);
									dialog.cancel();
									checkBoxAdults
											.setOnCheckedChangeListener(adultsCheckedChangedListener);
								}
							});

					alertDialog.show();
				}
			}

		}
	};

	/**
	 * Each destruction of this activity, including finish() from the up button or the declined age
	 * question, starts MainActivity. NEW_TASK with CLEAR_TASK drops the existing task, so
	 * MainActivity becomes its only activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Intent i = new Intent(this, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation only finishes the activity; the call still falls through to super, whose
		// return value is used.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);	
	}
}
