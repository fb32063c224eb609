/*
 * Shows the distinct countries of all channels in a list, letting the user filter by country.
 * onCreate builds the list view and calls start, which loads channels on a background thread. The
 * Handler created in start belongs to the main thread, so it is where the adapter is built and
 * attached after loading. Whenever the screen stops, it relaunches MainActivity as a fresh task.
 */
package com.tv.free.canales;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.bridador.free.R;
import com.tv.free.canales.adapter.FiltersAdapter;
import com.tv.free.canales.model.Channel;
import com.tv.free.canales.model.Channels;
import com.tv.free.canales.util.Tracking;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterActivity extends ActionBarActivity {

	private FiltersAdapter adapter;
	/**
	 * Used as a seen-set, so each country is added to countries once, in first-seen order.
	 */
	private HashMap<String,String> seenCountries = new HashMap<String,String>();
	private ArrayList<String> countries = new ArrayList<String>();
	private ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.layout_list);
		getSupportActionBar().setTitle(getString(R.string.filter));
		list = (ListView) findViewById(R.id.list);
		start();
		Tracking.trackView(FilterActivity.this,"Filtrar por pais");
	}

	/**
	 * Must run on the main thread, because the Handler binds to the looper of the thread that
	 * creates it.
	 */
	public void start() {
		@SuppressLint("HandlerLeak")
		Handler mHandler = new Handler() {
			@Override  
		    public void handleMessage(final Message msg) {
				try {
					adapter = new FiltersAdapter(FilterActivity.this, countries);
					list.setAdapter(adapter);
				} catch (Exception e) {

				}
		    }
		};

		new Thread() {
			@Override
			public void run() {
				try {
					// Empty strings are passed for both arguments to Channels.getChannels.
					ArrayList<Channel> cs = Channels.getChannels(FilterActivity.this,"","").channels;
					for(Channel c : cs) {
						if(c.country != null && c.country.length() > 0) {
							// Skips empty and repeated countries, so channels from ES, AR, ES give
							// the list ES, AR.
							if(!seenCountries.containsKey(c.country)) {
								seenCountries.put(c.country, c.country);
								countries.add(c.country);
							}
						}
					}
				    // The message number is unused; any message makes the handler build the
				    // adapter.
				    mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.filters, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		// The OK item only closes the screen; the relaunch in onStop then opens MainActivity.
		case R.id.action_ok:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    Intent i = new Intent(FilterActivity.this,MainActivity.class);
	    // CLEAR_TASK with NEW_TASK removes the current task's activities and starts MainActivity
	    // as the sole new one.
	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(i);
	}
	
}
