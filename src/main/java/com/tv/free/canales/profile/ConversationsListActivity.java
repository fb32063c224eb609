/*
 * Lists the signed-in user's conversations and opens a ChatActivity for the one tapped. The list
 * is fetched on a worker thread on every resume and again on every NewPush, and each successful
 * fetch builds a new adapter. A push passes its sender's id to the adapter as userIdToBold, while
 * a resume passes an empty string. A banner ad is requested into the layout's ad container at
 * creation, and a failed fetch shows a toast and closes the screen.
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

import com.google.gson.Gson;
import com.talleza.lib.util.Effect;
import com.bridador.free.R;
import com.tv.free.canales.adapter.ConversationsAdapter;
import com.tv.free.canales.events.NewPush;
import com.tv.free.canales.model.Conversation;
import com.tv.free.canales.model.User;
import com.tv.free.canales.util.AdsManager;
import com.tv.free.canales.util.Api;
import com.tv.free.canales.util.Tracking;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ConversationsListActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    private User myUser;
    /**
     * Replaced on every successful fetch; the list has no items to tap until it is first set, so
     * onItemClick only runs once it exists.
     */
    private ConversationsAdapter adapter;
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
        actionBar.setTitle(getString(R.string.pr_op_messages));

        loader = (ProgressBar) findViewById(R.id.loader);
        list = (ListView) findViewById(R.id.grid);
        list.setOnItemClickListener(this);

        RelativeLayout adview = (RelativeLayout)findViewById(R.id.adview);
        adview.setVisibility(View.VISIBLE);
        AdsManager.requestBanner(this, adview);
        
        
        // Must be set here because onResume, which always follows onCreate, starts the first fetch
        // with myUser.id.
        myUser = ProfileFragment.getUser(this);

        // Paired with the unregister in onDestroy; every push in between triggers a full reload.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every push reloads the whole list, whoever sent it; the sender's id goes to the new adapter
     * as userIdToBold.
     */
    public void onEventMainThread(NewPush event) {
        requestConversations(event.user_id);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Passes an empty userIdToBold, unlike the push path.
        requestConversations("");
        Tracking.trackView(this, "Mensajes");
    }

    /**
     * The Handler is created on the calling main thread, so the adapter swap and the error toast
     * run there while the fetch runs on its own thread. The userIdToBold captured here is given to
     * the adapter this fetch builds.
     */
    private void requestConversations(final String userIdToBold) {
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    adapter = new ConversationsAdapter(ConversationsListActivity.this, (ArrayList<Conversation>) msg.obj, userIdToBold);
                    list.setAdapter(adapter);
                    if (loader.getVisibility()==View.VISIBLE) {
                        Effect.disappear(loader, 300);
                    }
                } else {
                    Toast.makeText(ConversationsListActivity.this, "error", Toast.LENGTH_LONG).show();
                    // A failed fetch closes the whole screen, including a reload triggered by a
                    // push.
                    finish();
                }
            }
        };

        new Thread(){
            @Override
            public void run() {
                try {
                    ArrayList<Conversation> conversations = Api.getConversations(ConversationsListActivity.this, myUser.id);
                    Message msg = new Message();
                    msg.obj = conversations;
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
        Intent i = new Intent(this, ChatActivity.class);
        // The tapped conversation's profile is serialized with Gson into the "profile" extra,
        // which ChatActivity parses back into a User and prefers over "user_id", so it needs no id
        // lookup.
        i.putExtra("profile", new Gson().toJson(adapter.getItem(position).profile));
        startActivity(i);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
