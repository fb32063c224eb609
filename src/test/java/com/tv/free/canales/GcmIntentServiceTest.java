/*
 * Exercises the push path end to end under Robolectric. Each test signs users in and fakes an
 * incoming push with push(). It then inspects the posted notifications through shown(), taps them
 * with tap(), and opens the activities they lead to. push() runs the service to completion before
 * returning, so its notifications exist when the assertions run, while the main looper stays idle
 * until a test waits. The tests show four behaviours: messages from one sender collapse into one
 * notification; a message is not shown while that chat is open; profile and alert taps are routed
 * through MainActivity; control actions end the process.
 */
package com.tv.free.canales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import com.bridador.free.R;
import com.tv.free.canales.model.Conversation;
import com.tv.free.canales.model.User;
import com.tv.free.canales.profile.ChatActivity;
import com.tv.free.canales.profile.ConversationsListActivity;
import com.tv.free.canales.profile.ProfileFragment;
import com.tv.free.canales.profile.ProfileTestBase;
import com.tv.free.canales.profile.PublicProfileActivity;
import com.tv.free.canales.util.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotification;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

public class GcmIntentServiceTest extends ProfileTestBase {

    /** Delivers a push as the device does and runs the service that the receiver starts to its end
     *  (the main looper is not run meanwhile, so what the service itself shows can be checked). */
    private static void push(String action, String actionId, String subtitle) {
        // The broadcast carries the same extras a real push carries; the receiver only starts the
        // service, so the started service intent is fetched afterwards and run by hand.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "T")
                .putExtra("subtitle", subtitle).putExtra("action", action).putExtra("action_id", actionId)
                .putExtra("icon", "ic_launcher"));
        // Waiting on a condition that always holds gives the broadcast a turn to be delivered, so
        // the receiver's startService call is recorded before it is read.
        waitFor(() -> true);
        Intent started = shadowOf(app()).getNextStartedService();
        // startCommand passes flags 0 and start id 1; the work finishes on another thread, so the
        // loop below polls until the service stops itself.
        GcmIntentService s = Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1).get();
        // Polls every 10 ms for at most 15 seconds; on timeout it returns without failing, and the
        // following assertions are what catch a service that never stopped.
        long end = System.currentTimeMillis() + 15000;
        while (!shadowOf(s).isStoppedBySelf() && System.currentTimeMillis() < end)
            LockSupport.parkNanos(10000000);
    }

    /**
     * Every notification currently posted in the shadow NotificationManager; tests that expect a
     * single one read index 0.
     */
    private static List<Notification> shown() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the notification showing this text: the activity it starts. */
    private static Intent tap(String text) throws Exception {
        // The content text must match exactly, and every matching notification has its
        // PendingIntent sent; the returned intent is the most recently started activity.
        for (Notification n : shown())
            if (text.equals(shadowOf(n).getContentText().toString()))
                n.contentIntent.send();
        return nextStarted();
    }

    /**
     * Looks only at the first laid-out row, so the list must have been populated beforehand; a
     * null typeface counts as not bold.
     */
    private static boolean bold(ListView rows) {
        TextView name = (TextView) rows.getChildAt(0).findViewById(R.id.username);
        return name.getTypeface() != null && name.getTypeface().getStyle() == Typeface.BOLD;
    }

    @Test
    public void messagePushesGroupAndTapOpensThatChat() throws Exception {
        User ana = signIn("Ana");
        signIn("Bea");
        push("message", ana.id, "hello");
        // A lone message puts its text in the expanded big text.
        assertEquals("hello", shadowOf(shown().get(0)).getBigText().toString());
        // A second message from the same sender replaces the first notification: one entry with
        // two text lines and a count as its summary.
        push("message", ana.id, "again");
        assertEquals(1, shown().size());
        ShadowNotification grouped = shadowOf(shown().get(0));
        assertEquals(2, grouped.getTextLines().size());
        assertEquals("2 new messages", grouped.getContentText());

        // The tap goes through MainActivity, which forwards to the chat with the sender's id and
        // clears every notification.
        Robolectric.buildActivity(MainActivity.class, tap("2 new messages")).setup();
        Intent chat = nextStarted();
        assertEquals(ana.id, chat.getStringExtra("user_id"));
        assertEquals(0, shown().size());
        ChatActivity screen = open(ChatActivity.class, chat);
        loaded(screen);
        assertEquals("Ana", screen.getSupportActionBar().getTitle());
    }

    @Test
    public void messageFromTheOpenChatIsAddedThereAndNotShown() {
        User ana = signIn("Ana");
        User bea = signIn("Bea");
        push("message", ana.id, "one");
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("user_id", ana.id));
        ListView list = loaded(chat);
        // Opening the sender's chat removes the notification that the first push posted.
        assertEquals(0, shown().size());
        // The message is stored on the server first, so the chat's reload after the push has it to
        // put at the top.
        Api.sendMessage(app(), ana.id, bea.id, "two");
        push("message", ana.id, "two");
        assertEquals(0, shown().size());
        // Lets the chat's refresh reach the main looper before the adapter is read.
        waitFor(() -> true);
        assertEquals("two", ((Conversation) list.getAdapter().getItem(0)).message);
    }

    @Test
    public void messagePushBoldsThatConversation() {
        User ana = signIn("Ana");
        User bea = signIn("Bea");
        // The stored message gives the conversation list a row, which starts out not bold.
        Api.sendMessage(app(), ana.id, bea.id, "hey");
        ListView rows = loaded(open(ConversationsListActivity.class, null));
        assertFalse(bold(rows));
        // The screen installs a new adapter when it refreshes, so a change of adapter identity
        // marks the end of the reload.
        Object before = rows.getAdapter();
        push("message", ana.id, "hey");
        waitFor(() -> rows.getAdapter() != before);
        // Rows are laid out again so that getChildAt(0) reflects the new adapter.
        shadowOf(rows).populateItems();
        assertTrue(bold(rows));
    }

    @Test
    public void profileAndAlertPushesOpenTheirScreens() throws Exception {
        signIn("Eve");
        // A profile push with action id "7" opens PublicProfileActivity for that same id.
        push("profile", "7", "follows you");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap("follows you")).setup();
        Intent profile = nextStarted();
        assertEquals(PublicProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("7", profile.getStringExtra("user_id"));
        // For an alert push the action id is a URL; tapping it while MainActivity is running
        // delivers a new intent, which opens the URL in WebViewActivity.
        push("alert", "http://tvapi.example/news", "news");
        main.newIntent(tap("news"));
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://tvapi.example/news", web.getStringExtra("url"));
    }

    @Test
    public void activateAppBanUserAndClearAllDataEndTheProcess() {
        signIn("Fay");
        // These actions end the process, so each runs through runUntilExit; the assertions check
        // the state that outlives it.
        runUntilExit(() -> push("activate_app", "", ""));
        assertTrue(ProfileFragment.isPermissionGranted(app()));
        // ban_user revokes the permission flag, drops the stored user and leaves no notification
        // behind.
        runUntilExit(() -> push("ban_user", "", ""));
        assertFalse(ProfileFragment.isPermissionGranted(app()));
        assertEquals(null, ProfileFragment.getUser(app()));
        assertEquals(0, shown().size());

        signIn("Fay");
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // A CLEAR_ALL_DATA extra sent to a running MainActivity also ends the process after
        // dropping the signed-in user.
        runUntilExit(() -> main.newIntent(new Intent().putExtra("CLEAR_ALL_DATA", true)));
        assertEquals(null, ProfileFragment.getUser(app()));
    }
}
