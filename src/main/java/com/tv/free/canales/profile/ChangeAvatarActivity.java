/*
 * Loads the avatar list on a background thread and hands it to the main thread through a Handler.
 * The Handler fills the grid on success, or shows an error toast and closes the screen on any
 * failure. The click handler reads the adapter, which exists only after a successful load, because
 * before that the grid has no adapter and so no items to tap.
 */
package com.tv.free.canales.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talleza.lib.util.Effect;
import com.bridador.free.R;
import com.tv.free.canales.adapter.AvatarsAdapter;
import com.tv.free.canales.model.User;
import com.tv.free.canales.util.Api;
import com.tv.free.canales.util.Tracking;

import java.util.ArrayList;

/**
 * Grid of the server's avatars; picking one saves it as the user's avatar, locally and on the
 * server.
 */
public class ChangeAvatarActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    private AvatarsAdapter adapter;
    private GridView grid;
    private ProgressBar loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_avatar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.change_avatar));

        loader = (ProgressBar) findViewById(R.id.loader);
        grid = (GridView) findViewById(R.id.grid);
        grid.setOnItemClickListener(this);

        requestAvatars();
        Tracking.trackView(this, "Avatar");
    }

    private void requestAvatars() {
        // The Handler is created on the main thread, so handleMessage runs there and may touch
        // views. A what of 1 means success and -1 means any exception.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    adapter = new AvatarsAdapter(ChangeAvatarActivity.this, (ArrayList<String>) msg.obj);
                    grid.setAdapter(adapter);
                    Effect.disappear(loader, 300);
                } else {
                    Toast.makeText(ChangeAvatarActivity.this, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                try {
                    Message msg = new Message();
                    // Runs off the main thread. The result must be an ArrayList<String>, because
                    // the handler casts it.
                    msg.obj = Api.getAvatars(ChangeAvatarActivity.this);
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, whether from the network or from parsing, becomes -1, and the
                    // handler then finishes the activity.
                    mHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Changes only the avatar field of the stored user before passing the user to saveUser and
        // closing.
        User user = ProfileFragment.getUser(this);
        user.avatar = adapter.getItem(position);
        ProfileFragment.saveUser(this, user, true);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the screen, and the default handling still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
