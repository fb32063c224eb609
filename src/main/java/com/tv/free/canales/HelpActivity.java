/*
 * Help screen offering a social page, a help request and an FAQ page. onCreate reads the
 * "show_url_add" preference, which defaults to true; when it is false the screen starts
 * MainActivity and finishes. Otherwise it shows a help text with the app name filled in over a
 * faint background image. face, help and faq each take a View and open a link or send a request.
 */
package com.tv.free.canales;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talleza.lib.util.Utilities;
import com.bridador.free.R;
import com.tv.free.canales.profile.ProfileFragment;
import com.tv.free.canales.util.Api;
import com.tv.free.canales.util.Util;

public class HelpActivity extends ActionBarActivity {

	ImageView bg;
	TextView text_help;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_url);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(R.string.help);
		
		Boolean show_this = Utilities.readSharedPreference(getApplicationContext(), "show_url_add", true);
		// startMainActivity only schedules the switch; the rest of onCreate still runs afterwards.
		if(!show_this) startMainActivity();
		bg = (ImageView) findViewById(R.id.bg);
		// ImageView's int alpha runs from 0 to 255, so 20 leaves the background nearly
		// transparent.
		bg.setAlpha(20);
		text_help = (TextView) findViewById(R.id.text_help);
		// Replaces the _APP_NAME_ placeholder with the app name from the com.talleza.bm resources.
		text_help.setText(getString(R.string.welcome_add_url).replace("_APP_NAME_", this.getString(com.talleza.bm.R.string.app_name)));
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled above just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    
	private void startMainActivity(){
		startActivity(new Intent(getApplicationContext(),MainActivity.class));
		finish();
	}
	
	public void face(View v) {
		final Intent sharingIntent = new Intent(Intent.ACTION_VIEW);
		sharingIntent.setData(Uri.parse(getString(R.string.facebook_url)));
		startActivity(sharingIntent);
	}
	
	public void help(View v) {
		// Sends the request on a separate thread with the stored user's gcm value, keeping network
		// work off the main thread.
		new Thread() {
			@Override
			public void run() {
				Api.requestHelp(getApplicationContext(),ProfileFragment.getUser(getApplicationContext()).gcm);
			}
		}.start();
		// The confirmation toast appears at once, whatever the request's outcome.
		Toast.makeText(this, getString(R.string.need_help_feedback), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Results from started activities are ignored.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, final Intent returnedIntent) {
    }
    
	public void faq(View v) {
		// Opens the fixed FAQ page in the app's internal browser rather than an external one.
		Util.openInternalBrowser(this, "http://appfaq.example/admin/faq/faqs.php");
	}

}
