/*
 * Tests of PublicProfileActivity: follow and unfollow against the server, the messages menu shown
 * only on other users' profiles, favourite-channel entries held back until permission is granted,
 * and closing when the user id is missing or the request fails. The local open(String) builds a
 * new activity each time and waits until its list has an adapter or the activity is finishing,
 * because the error paths finish without loading anything.
 */
package com.tv.free.canales.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.bridador.free.R;
import com.google.gson.Gson;
import com.tv.free.canales.model.User;
import com.tv.free.canales.util.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PublicProfileActivityTest extends ProfileTestBase {

    /**
     * Set by open(String). It is the profile opened last.
     */
    private PublicProfileActivity a;

    private ListView open(String userId) {
        Intent i = new Intent(app(), PublicProfileActivity.class);
        // A null userId means the intent has no "user_id" extra at all.
        a = Robolectric.buildActivity(PublicProfileActivity.class, userId == null ? i : i.putExtra("user_id", userId)).setup().get();
        waitFor(() -> ((ListView) a.findViewById(R.id.profile_list)).getAdapter() != null || a.isFinishing());
        return (ListView) a.findViewById(R.id.profile_list);
    }

    private void assertButton(String text, int background) {
        Button b = (Button) a.findViewById(R.id.follow);
        waitFor(() -> text.equals(b.getText().toString()));
        // The button's background must come from this drawable resource: one drawable for Follow
        // and another for Unfollow.
        assertEquals(background, shadowOf(b.getBackground()).getCreatedFromResId());
    }

    @Test
    public void followThenUnfollowFollowsServerState() {
        User me = signIn("Gil");
        User other = signUp("Hal");
        open(other.id);
        assertEquals("Hal", ((TextView) a.findViewById(R.id.username)).getText().toString());
        // Checked before the first click, because the label comes from the server's following
        // flag.
        assertButton("Follow", R.drawable.button_email_bg);
        a.findViewById(R.id.follow).performClick();
        assertButton("Unfollow", R.drawable.button_gplus_bg);
        // The server records that Gil, the viewer, follows Hal.
        assertTrue(remote(other.id, me.id).following);
        a.findViewById(R.id.follow).performClick();
        assertButton("Follow", R.drawable.button_email_bg);
        assertFalse(remote(other.id, me.id).following);
    }

    @Test
    public void messagesMenuOpensChatOnlyForOthers() {
        User me = signIn("Lea");
        open(me.id);
        // On one's own profile the follow button is GONE and the options menu has no messages
        // item.
        assertEquals(View.GONE, a.findViewById(R.id.follow).getVisibility());
        assertNull(shadowOf(a).getOptionsMenu().findItem(R.id.messages));
        User other = signUp("Max");
        open(other.id);
        // Lets the second profile's load finish, so its options menu is rebuilt with the messages
        // item.
        idle();
        assertNotNull(shadowOf(a).getOptionsMenu().findItem(R.id.messages));
        shadowOf(a).clickMenuItem(R.id.messages);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat receives the profiled user as JSON under "profile", the same form
        // ChatActivityTest passes.
        assertEquals(other.id, new Gson().fromJson(chat.getStringExtra("profile"), User.class).id);
    }

    @Test
    public void favoriteChannelEntriesWaitForPermission() {
        signIn("Jon");
        User other = signUp("Kim");
        Api.favoriteChannel(app(), other.id, "1", "1", "0");
        // Without permission the favourite entry is hidden, so the list is empty.
        assertEquals(0, open(other.id).getCount());
        ProfileFragment.setPermissionGranted(app(), true);
        // Once permission is granted, the same entry shows with the channel name filled in.
        assertEquals("Kim added Noticias 24 (ES) to favourites", title(open(other.id), 0));
    }

    @Test
    public void missingUserIdClosesAndFailedRequestShowsErrorAndCloses() {
        signIn("Ned");
        // Waits until the worker threads end, so the empty toast check below also covers late
        // requests.
        untilWorkersEnd(() -> open(null));
        assertTrue(a.isFinishing());
        assertNull(ShadowToast.getLatestToast()); // nothing requested
        open("no-such-user");
        // An id the server does not know gives the "error" toast, and the screen closes.
        waitFor(() -> "error".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());
    }
}
