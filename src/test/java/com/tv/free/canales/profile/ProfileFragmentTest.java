/*
 * Tests of the profile drawer in MainActivity: the user's name and avatar, renaming, the menu
 * options that start screens, the update check against the server, and logout. openDrawer builds a
 * fresh MainActivity and sets the drawer and list fields, so it must run before option(), badge()
 * or versionDialog(). option() finds an adapter row by its icon and can click it. The update tests
 * change the installed versionCode before opening the drawer, to steer the comparison with the
 * server.
 */
package com.tv.free.canales.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.*;

import com.bridador.free.R;
import com.tv.free.canales.MainActivity;
import com.tv.free.canales.SettingsActivity;
import com.tv.free.canales.adapter.ProfileAdapter;
import com.tv.free.canales.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class ProfileFragmentTest extends ProfileTestBase {

    /**
     * Set by openDrawer. It holds the last drawer opened.
     */
    private View drawer;
    private ListView list;

    private void openDrawer(int installedVersion) {
        // Sets the installed versionCode before MainActivity is created, so the drawer's update
        // check reads this value.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = installedVersion;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer = main.getSupportFragmentManager().findFragmentById(R.id.profile_drawer).getView();
        list = (ListView) drawer.findViewById(R.id.profile_list);
    }

    /**
     * Searches the adapter for the row with this icon, so the icon must be present. Each call
     * builds a new row view. When click is true, idle() afterwards runs whatever work the click
     * queued.
     */
    private View option(int icon, boolean click) {
        ProfileAdapter a = (ProfileAdapter) list.getAdapter();
        int i = 0;
        while (a.getItem(i).icon != icon) {
            i++;
        }
        View row = a.getView(i, null, list);
        if (click) {
            list.performItemClick(row, i, i);
            idle();
        }
        return row;
    }

    private boolean badge() {
        // The badge is the update view of the system-update row, judged only by whether it is
        // VISIBLE.
        return option(R.drawable.ic_action_notification_system_update, false).findViewById(R.id.update).getVisibility() == View.VISIBLE;
    }

    private View versionDialog() {
        option(R.drawable.ic_action_notification_system_update, true);
        View d = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The update title becomes visible only when the server check answers, so reading it
        // earlier would show stale text.
        waitFor(() -> d.findViewById(R.id.available_update_title).getVisibility() == View.VISIBLE);
        return d;
    }

    @Test
    public void drawerShowsUserAndChangesName() {
        User u = signIn("Ana");
        openDrawer(1);
        TextView name = (TextView) drawer.findViewById(R.id.username);
        ImageView avatar = (ImageView) drawer.findViewById(R.id.avatar);
        assertEquals("Ana", name.getText().toString());
        waitFor(() -> avatar.getDrawable() != null);
        // First an empty name, which must leave "Ana" unchanged, then "Bea", which must replace
        // it.
        for (String typed : new String[]{"", "Bea"}) {
            drawer.findViewById(R.id.profile_layer).performClick();
            // The second item of the profile dialog leads to the prompt that answer() fills.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            idle();
            answer(typed);
            assertEquals(typed.isEmpty() ? "Ana" : typed, name.getText().toString());
        }
        // Only the accepted name reaches the server, and it arrives after the label has changed.
        waitFor(() -> "Bea".equals(remote(u.id, "").name));
        avatar.performClick();
        // Tapping the avatar starts ChangeAvatarActivity.
        assertEquals(ChangeAvatarActivity.class.getName(), started());
    }

    @Test
    public void optionsOpenTheirScreens() {
        signIn("Cai");
        openDrawer(1);
        option(R.drawable.ic_action_news, true);
        assertEquals(UsersActivitiesActivity.class.getName(), started());
        option(R.drawable.ic_action_friends, true);
        assertEquals(FriendsActivity.class.getName(), started());
        option(R.drawable.ic_action_messages, true);
        assertEquals(ConversationsListActivity.class.getName(), started());
        option(R.drawable.ic_action_profile_settings, true);
        assertEquals(SettingsActivity.class.getName(), started());
    }

    @Test
    public void updateShownOnlyWhenServerOrdinalIsNewer() {
        signIn("Dan");
        // Waits until the background check after opening has ended, so the dialog below reflects
        // its result.
        untilWorkersEnd(() -> openDrawer(1));
        View d = versionDialog();
        // versionCode 1 is shown as "1.0".
        assertEquals("Installed version: 1.0", ((TextView) d.findViewById(R.id.title_version)).getText().toString());
        assertEquals("", ((TextView) d.findViewById(R.id.available_update_title)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.button_info).getVisibility());
        // With versionCode 1 the server's version is not newer: the title is empty, the info
        // button is gone and there is no badge.
        assertFalse(badge());

        // With versionCode 0 the server's version, shown as v1.0, is newer, so a badge appears
        // once the check answers.
        openDrawer(0);
        waitFor(this::badge);
        d = versionDialog();
        TextView update = (TextView) d.findViewById(R.id.available_update_title);
        assertEquals("A new version is available (v1.0)", update.getText().toString());
        assertEquals(app().getResources().getColor(R.color.red), update.getCurrentTextColor());
        assertEquals(View.GONE, d.findViewById(R.id.button_alternatives).getVisibility());
        // The Play button starts a view intent for the store listing.
        d.findViewById(R.id.button_google_play).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.player.youtv", nextStarted().getDataString());
    }

    @Test
    public void logoutClearsDataCancelsNotificationsAndEndsProcess() {
        signIn("Fay");
        openDrawer(1);
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        nm.notify(1, new NotificationCompat.Builder(app()).setSmallIcon(R.drawable.ic_launcher).build());
        option(R.drawable.ic_action_action_logout, true);
        // Confirms the logout question.
        answer(null);
        assertNull(ProfileFragment.getUser(app()));
        // Logout also cancels the notification posted above.
        assertEquals(0, shadowOf(nm).size());
        // The process ends only after a delay, so the main looper's clock is moved forward two
        // seconds inside runUntilExit.
        runUntilExit(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)));
    }
}
