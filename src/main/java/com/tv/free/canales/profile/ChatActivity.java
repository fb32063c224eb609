/*
 * Shows a one-to-one message thread between the signed-in user and another user, and lets the
 * signed-in user send new messages. The other user comes from the launching intent, either as a
 * JSON "profile" extra parsed with Gson or as a "user_id" extra looked up on a background thread
 * before the first load. Each network call runs on its own thread and posts back to a Handler
 * created on the main thread, which rebuilds the list adapter or finishes the activity. While a
 * conversation is loaded, the other user's id is marked as the active chat in
 * NotificationsSingleton, and NewPush events from that user append the message and reload the
 * thread.
 */
package com.tv.free.canales.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talleza.lib.util.Effect;
import com.bridador.free.R;
import com.tv.free.canales.adapter.ChatAdapter;
import com.tv.free.canales.events.NewPush;
import com.tv.free.canales.model.Conversation;
import com.tv.free.canales.model.User;
import com.tv.free.canales.util.Api;
import com.tv.free.canales.util.NotificationsSingleton;
import com.tv.free.canales.util.Tracking;
import com.tv.free.canales.util.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ChatActivity extends ActionBarActivity implements View.OnClickListener{
    
    /**
     * myUser is read from ProfileFragment in onCreate; otherUser stays null until the intent
     * extras or the id lookup supply it, and onResume, onDestroy and the push handler check it for
     * null before use.
     */
    private User myUser, otherUser;
    private ListView list;
    private ProgressBar loader;
    private EditText message_to_send;
    private View sendButton;
    /**
     * Null until the first conversation load succeeds; each reload replaces it with a new
     * ChatAdapter rather than updating it.
     */
    private ChatAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);        
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        myUser = ProfileFragment.getUser(this);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // The "profile" extra takes precedence: when it holds JSON the user is parsed directly
            // and onResume starts the first load; "user_id" is used only when "profile" is empty.
            final String p = Util.getBundleString(b, "profile", "");
            if (!TextUtils.isEmpty(p)) {
                otherUser = new Gson().fromJson(p, User.class);
            } else {
                final String otherUserId = Util.getBundleString(b, "user_id", "");
                if (!TextUtils.isEmpty(otherUserId)) {
                    // Created here on the main thread, so handleMessage runs there; what 1 means
                    // the lookup returned a user and starts the first load, anything else closes
                    // the activity.
                    final Handler mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 1) {
                                requestConversation();
                            } else {
                                finish();
                            }
                        }
                    };
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // onResume may run before this lookup finishes and then skips
                                // loading, so the handler starts the load once the user is known.
                                otherUser = Api.getUserById(ChatActivity.this, otherUserId, myUser.id).user;
                                if (otherUser != null) {
                                    mHandler.sendEmptyMessage(1);
                                } else {
                                    mHandler.sendEmptyMessage(-1);
                                }
                            } catch (Exception e) {
                                mHandler.sendEmptyMessage(-1);
                            }
                        }
                    }.start();
                }
            }
        } else {
            // Without extras there is no one to chat with; finish() only schedules closing, so the
            // view setup below still runs.
            finish();
        }

        loader = (ProgressBar) findViewById(R.id.loader);
        list = (ListView) findViewById(R.id.grid);
        
        sendButton = findViewById(R.id.sendButton);
        sendButton.setOnClickListener(this);
        message_to_send = (EditText) findViewById(R.id.message_to_send);
        message_to_send.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's send action behaves like the send button
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onClick(null);
                    handled = true;
                }
                return handled;
            }
        });
        
        // Paired with the unregister in onDestroy; EventBus delivers NewPush to onEventMainThread
        // on the main thread because of that method's name.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the activity and returns to whichever screen started it.
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onDestroy() {
        // Undoes the active-chat flag set by requestConversation; skipped when the other user was
        // never resolved.
        if (otherUser != null) {
            NotificationsSingleton.getInstance().setActiveChatWindowStatus(otherUser.id, false);
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only pushes from the user in this chat are handled, and only after the first load has built
     * the adapter. The pushed text is shown at once and its notification group is cleared. A full
     * reload then replaces the list with the server's copy.
     */
    public void onEventMainThread(NewPush event) {
        if (adapter != null && otherUser!=null) {
            if (otherUser.id.equals(event.user_id)) {
                // Same group key as in requestConversation, e.g. user id 42 gives "message_42".
                String notification_group = "message_" + otherUser.id;
                NotificationsSingleton.getInstance().clearNotifications(this, notification_group);
                Conversation conv = new Conversation();
                conv.from_user = event.user_id;
                conv.message = event.message;
                adapter.addMessage(conv);
                requestConversation();
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // When only a "user_id" was given, the user may still be unknown here; the lookup's
        // handler then starts the load instead.
        if (otherUser!=null) {
            requestConversation();
        }
        Tracking.trackView(this, "Chat");
    }

    /**
     * Requires otherUser to be non-null. Marks this chat as active, clears its pending
     * notifications and sets the title, then fetches the whole thread on a worker thread. On
     * success a new adapter is built from the returned list; on failure a toast is shown and the
     * activity closes. It runs on every resume, every matching push and every successful send.
     */
    private void requestConversation() {
        NotificationsSingleton.getInstance().setActiveChatWindowStatus(otherUser.id, true);
        String notification_group = "message_" + otherUser.id;
        NotificationsSingleton.getInstance().clearNotifications(this, notification_group);

    	getSupportActionBar().setTitle(otherUser.name);

        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    adapter = new ChatAdapter(ChatActivity.this, (ArrayList<Conversation>) msg.obj, myUser, otherUser);
                    list.setAdapter(adapter);
                    // Effect.disappear is only called while the loader is still visible.
                    if (loader.getVisibility()==View.VISIBLE) {
                        Effect.disappear(loader, 300);
                    }
                } else {
                    Toast.makeText(ChatActivity.this, "error", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        };

        new Thread(){
            @Override
            public void run() {
                try {
                    ArrayList<Conversation> conversations = Api.getConversation(ChatActivity.this, otherUser.id, myUser.id);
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

    /**
     * Also called with a null view from the keyboard's send action. Empty text does nothing.
     * Otherwise the message is shown immediately when an adapter exists, the field is cleared, and
     * the text is sent on a worker thread. A reply of exactly "ok" triggers a full reload; any
     * other reply or an exception shows a short error toast, and the message already shown stays
     * in the list.
     */
    @Override
    public void onClick(View v) {
        // Read before the field is cleared below, so the thread sends the text as typed.
        final String message = message_to_send.getText().toString();
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    requestConversation();
                } else {
                    Toast.makeText(ChatActivity.this, "error", Toast.LENGTH_SHORT).show();
                }
            }
        };
        if (!TextUtils.isEmpty(message)) {
            Conversation conv = new Conversation();
            conv.from_user = myUser.id;
            conv.message = message;
            // Before the first load there is no list to show it in yet; the reload after the send shows it
            if (adapter != null)
                adapter.addMessage(conv);
            message_to_send.setText("");
            new Thread() {
                @Override
                public void run() {
                    try {
                        String result = Api.sendMessage(ChatActivity.this, myUser.id, otherUser.id, message);
                        // Only the exact string "ok" counts as success.
                        if (result.equals("ok")) {
                            mHandler.sendEmptyMessage(1);
                        } else {
                            mHandler.sendEmptyMessage(-1);
                        }
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(-1);
                    }
                }
            }.start();
        }
    }

}
