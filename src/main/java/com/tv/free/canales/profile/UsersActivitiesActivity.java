/*
 * Fetches the activity feed on a background thread on every resume and shows it in a list with an
 * ad banner on screen. A Handler built on the main thread receives the result and passes it
 * through ProfileFragment.removeFavoriteChannels. It then installs a fresh UserActivityAdapter,
 * and a failure shows a toast and closes the screen.
 */
package com.tv.free.canales.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talleza.lib.util.Effect;
import com.bridador.free.R;
import com.tv.free.canales.adapter.UserActivityAdapter;
import com.tv.free.canales.model.GetActivity.UserActivity;
import com.tv.free.canales.util.AdsManager;
import com.tv.free.canales.util.Api;
import com.tv.free.canales.util.Tracking;

import java.util.ArrayList;

/**
 * The users' activity feed; tapping an entry opens that user's public profile.
 */
public class UsersActivitiesActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    private UserActivityAdapter adapter;
    private ListView list;
    private ProgressBar loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_profile);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.pr_op_news));

        loader = (ProgressBar) findViewById(R.id.loader);
        // The shared list layout names its list view grid.
        list = (ListView) findViewById(R.id.grid);
        list.setOnItemClickListener(this);

        RelativeLayout adview = (RelativeLayout) findViewById(R.id.adview);
        adview.setVisibility(View.VISIBLE);
        AdsManager.requestBanner(this, adview);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume means that returning from a profile shows a freshly fetched
        // feed.
        requestActivity();
        Tracking.trackView(this, "Actividad");
    }

    private void requestActivity() {
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    ArrayList<UserActivity> activity = (ArrayList<UserActivity>) msg.obj;
                    // Runs before the adapter is built, so the list shows the entries as this call
                    // leaves them.
                    ProfileFragment.removeFavoriteChannels(UsersActivitiesActivity.this, activity);
                    adapter = new UserActivityAdapter(UsersActivitiesActivity.this, activity);
                    list.setAdapter(adapter);
                    // Reloads skip this call once the loader is no longer visible.
                    if (loader.getVisibility() == View.VISIBLE) {
                        Effect.disappear(loader, 300);
                    }
                } else {
                    Toast.makeText(UsersActivitiesActivity.this, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                    // Any failed load, whether the first or a reload, closes the screen.
                    finish();
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                try {
                    Message msg = new Message();
                    // Must return an ArrayList<UserActivity>, which the handler casts unchecked.
                    msg.obj = Api.getActivity(UsersActivitiesActivity.this);
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // -1 marks any exception, and only a what of 1 counts as success.
                    mHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(this, PublicProfileActivity.class);
        // The entry's user_id, not its list position, identifies the profile to open.
        i.putExtra("user_id", adapter.getItem(position).user_id);
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
