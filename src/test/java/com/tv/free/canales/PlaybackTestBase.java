/*
 * Drives a new user from the splash screen through sign-in and the drawer to a channel grid, then
 * observes playback from outside the app's code. channelList must run first: it builds the main
 * screen, and select and tap work on that screen. A tap queues an intent that the inherited
 * nextStarted() hands back, and start turns it into an activity. play then steps the main looper
 * until a condition holds. Results are read from log lines under the "Vitamio" tag, from the stub
 * server's report text, and from visible views. deviceVideo writes one file and registers the
 * Media provider, which lists that same path.
 */
package com.tv.free.canales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.bridador.free.R;
import com.talleza.lib.util.Utilities;
import com.tv.free.canales.model.Category;
import com.tv.free.canales.model.Channel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** A new user's way to the channel list (start, sign-in, drawer), and playback observed through the player bar. */
public abstract class PlaybackTestBase extends AppTestBase {

    /** Start and sign-in as a new user; the main screen with the given category selected in the drawer. */
    static MainActivity channelList(String category) {
        // The splash screen runs first so that its start of LoginActivity is recorded;
        // nextStarted() then supplies that intent to build the sign-in screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText("Ana");
        ((EditText) login.findViewById(R.id.login_email)).setText("ana" + System.nanoTime() + "@mail.example");
        // The email built from System.nanoTime() differs on every call, so each call signs up a
        // distinct new user rather than reusing one.
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        // Drops the activities queued during sign-in, so that later nextStarted() calls return
        // only what the test itself causes, such as the player intent from a tap.
        shadowOf(app()).clearNextStartedActivities();
        // The flag is stored before MainActivity is built, so the main screen's setup finds it
        // already present.
        Utilities.writeSharedPreference(app(), "showcase_learned", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(activity, category);
        return activity;
    }

    /** Picks the category in the drawer and waits for its channels. */
    static void select(MainActivity main, String category) {
        // Only the name is set; the drawer callback is given a Category whose other fields keep
        // their defaults.
        Category c = new Category();
        c.name = category;
        main.onNavigationDrawerItemSelected(c);
        // Runs the fragment transaction that the selection queued, so the list view exists before
        // the wait below reads it.
        main.getSupportFragmentManager().executePendingTransactions();
        // A category with no channels never meets this condition.
        waitFor(() -> grid(main).getCount() > 0);
    }

    static GridView grid(MainActivity main) {
        // The lookup is scoped to the container, so it finds the list of the fragment shown there
        // and not another view with the same id.
        return (GridView) main.findViewById(R.id.container).findViewById(R.id.list);
    }

    /** Taps the channel with that id in the list, as the user does. */
    static void tap(MainActivity main, String id) {
        GridView grid = grid(main);
        // The loop does not stop at the first match, so every item with that id is clicked. An
        // unknown id clicks nothing and queues no intent. The position is passed as the row id as
        // well.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((Channel) grid.getAdapter().getItem(i)).id.equals(id))
                grid.performItemClick(null, i, i);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper one task at a time (the clock moving to each) until the condition holds. */
    static void play(BooleanSupplier condition) {
        // The limit is wall-clock time, 15 seconds from the call.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // A zero next-task time means nothing is queued. The loop then sleeps 5 ms so
            // background threads can post work. Otherwise it runs one task, and the clock moves to
            // that task's time. The condition is checked between tasks, so the loop stops as soon
            // as it holds and later tasks stay queued.
            if (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero())
                sleep();
            else
                shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The visible view showing this text, or null. */
    static View shown(Activity a, String text) {
        // FIND_VIEWS_WITH_TEXT matches text that contains the string, ignoring case, so "Player"
        // also matches longer titles.
        ArrayList<View> found = new ArrayList<View>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Matches inside a hidden parent fail isShown() and are skipped; the first visible match
        // is returned.
        for (View v : found)
            if (v.isShown())
                return v;
        return null;
    }

    /** The URIs the player opened, in order. */
    static String opened() {
        // Only messages that start with "open " count. The five characters of that prefix are cut
        // off, and each URI ends with a newline: no opens give "", and one open gives "uri\n",
        // which the tests compare exactly.
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Vitamio"))
            if (item.msg.startsWith("open "))
                sb.append(item.msg.substring(5)).append('\n');
        return sb.toString();
    }

    /** How many reports of this type the server holds for the channel. */
    static int reports(String channelId, String type) {
        // Counts occurrences by splitting. With limit -1, trailing empty pieces are kept, so a
        // match at the very end still counts. For example, "aXbX" split on "X" gives three pieces,
        // which means 2 matches. The count depends on the server's JSON having exactly this key
        // order and no spaces.
        return server.reports().split("\"channel_id\":\"" + channelId + "\",\"report_type\":\"" + type + "\"", -1).length - 1;
    }

    /** A video file on the device, listed by the media store as video 1. */
    static String deviceVideo() throws Exception {
        // The file holds 4096 zero bytes. The tests shown use only its path.
        File f = new File(app().getFilesDir(), "holiday.mp4");
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[4096]);
        out.close();
        Robolectric.setupContentProvider(Media.class, "media");
        return f.getPath();
    }

    /**
     * Answers every query with the same single row, whatever the URI, projection, selection or
     * order. Its _data column names the same file that deviceVideo writes.
     */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "_display_name", "_data"});
            c.addRow(new Object[]{1, "Holiday", "holiday.mp4", new File(getContext().getFilesDir(), "holiday.mp4").getPath()});
            return c;
        }

        /**
         * Creation always succeeds. Every URI is typed video/mp4, and inserts, deletes and updates
         * change nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "video/mp4"; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
