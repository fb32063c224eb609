/*
 * Fetches the signed-in user's friends on a background thread each time the screen resumes and
 * shows them through an inner ArrayAdapter, with an ad banner on screen. The user is read once in
 * onCreate, and its id feeds every request. The Handler created on the main thread swaps in a new
 * adapter for each load. A failed load shows a toast and closes the screen, even on a later
 * resume.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talleza.lib.util.Effect;
import com.bridador.free.R;
import com.squareup.picasso.Picasso;
import com.tv.free.canales.model.User;
import com.tv.free.canales.util.AdsManager;
import com.tv.free.canales.util.Api;
import com.tv.free.canales.util.Tracking;

import java.util.ArrayList;

/**
 * Lists the users the signed-in user follows; tapping one opens their public profile.
 */
public class FriendsActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    private User myUser;
    private FriendsAdapter adapter;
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
        actionBar.setTitle(getString(R.string.pr_op_friends));

        loader = (ProgressBar) findViewById(R.id.loader);
        // The shared layout names its list view grid.
        list = (ListView) findViewById(R.id.grid);
        list.setOnItemClickListener(this);

        RelativeLayout adview = (RelativeLayout) findViewById(R.id.adview);
        // The banner container is made visible before AdsManager fills it.
        adview.setVisibility(View.VISIBLE);
        AdsManager.requestBanner(this, adview);

        // Read here, before the first onResume, because requestFriends needs myUser.id.
        myUser = ProfileFragment.getUser(this);
    }

    /**
     * Reloaded on every resume, so a follow or unfollow made in a public profile shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestFriends();
        Tracking.trackView(this, "Amigos");
    }

    private void requestFriends() {
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Each load builds a new adapter, replacing the previous list rather than
                    // merging into it.
                    adapter = new FriendsAdapter((ArrayList<User>) msg.obj);
                    list.setAdapter(adapter);
                    // Reloads on resume skip this call once the loader is no longer visible.
                    if (loader.getVisibility() == View.VISIBLE) {
                        Effect.disappear(loader, 300);
                    }
                } else {
                    Toast.makeText(FriendsActivity.this, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                    // A failure closes the screen on a reload as well, not only on the first load.
                    finish();
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                try {
                    Message msg = new Message();
                    // Runs off the main thread and must return an ArrayList<User> for the cast in
                    // the handler.
                    msg.obj = Api.getFriends(FriendsActivity.this, myUser.id);
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(this, PublicProfileActivity.class);
        // PublicProfileActivity receives the friend's id in the user_id extra.
        i.putExtra("user_id", adapter.getItem(position).id);
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Friend rows reuse the activity-feed row: avatar and name.
     */
    private class FriendsAdapter extends ArrayAdapter<User> {

        FriendsAdapter(ArrayList<User> friends) {
            // Resource 0 is never used, because getView inflates its own row.
            super(FriendsActivity.this, 0, friends);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused, and only its name and image are bound again.
            if (view == null) {
                view = View.inflate(getContext(), R.layout.adapter_item_profile_activity, null);
            }
            User friend = getItem(position);
            ((TextView) view.findViewById(R.id.title)).setText(friend.name);
            // The avatar string goes through ProfileFragment.getAvatarUrl before Picasso loads it
            // into the row's image.
            Picasso.with(getContext()).load(ProfileFragment.getAvatarUrl(friend.avatar))
                    .into((ImageView) view.findViewById(R.id.image));
            return view;
        }
    }
}
