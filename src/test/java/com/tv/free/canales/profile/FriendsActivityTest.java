/*
 * Checks that FriendsActivity lists the user the signed-in user follows, and that tapping the row
 * opens that user's public profile.
 */
package com.tv.free.canales.profile;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.tv.free.canales.model.User;
import com.tv.free.canales.util.Api;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FriendsActivityTest extends ProfileTestBase {

    @Test
    public void listsFollowedUsersAndOpensTheirProfile() {
        User me = signIn("Pia");
        User friend = signUp("Quin");
        // After this call the signed-in Pia has Quin, and only Quin, in her friends list.
        Api.followUser(app(), friend.id, me.id, "1");
        ListView list = loaded(Robolectric.buildActivity(FriendsActivity.class).setup().get());
        assertEquals(1, list.getCount());
        assertEquals("Quin", title(list, 0));
        // A null row view works here, because the click handler only uses the position.
        list.performItemClick(null, 0, 0);
        assertOpensProfile(friend.id);
    }
}
