/*
 * Checks that UsersActivitiesActivity lists what other users did, newest first, opens the actor's
 * profile on tap, and shows favourite-channel entries only once permission is granted.
 */
package com.tv.free.canales.profile;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.tv.free.canales.model.GetActivity.UserActivity;
import com.tv.free.canales.model.User;
import com.tv.free.canales.util.Api;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UsersActivitiesActivityTest extends ProfileTestBase {

    /**
     * Each call builds a new activity, so a permission change is picked up on the next load.
     */
    private static ListView feed() {
        return loaded(Robolectric.buildActivity(UsersActivitiesActivity.class).setup().get());
    }

    @Test
    public void showsWhatUsersDidAndOpensTheirProfile() {
        signIn("Rae");
        User a = signUp("Sol"), b = signUp("Tom");
        Api.favoriteChannel(app(), a.id, "4", "1", "0");
        Api.followUser(app(), b.id, a.id, "1");
        ListView list = feed();
        // The follow happened last and is row 0, so the newest entries come first.
        assertEquals("Sol now follows Tom", title(list, 0));
        // Before permission, the second row is not Sol's entry, because her favourite is still
        // hidden.
        assertFalse(list.getCount() > 1 && a.id.equals(((UserActivity) list.getAdapter().getItem(1)).user_id));
        list.performItemClick(null, 0, 0);
        // The profile opened belongs to the user who acted, Sol, not to Tom, the user she
        // followed.
        assertOpensProfile(a.id);
        ProfileFragment.setPermissionGranted(app(), true);
        // After permission, Sol's favourite appears as the second entry, behind the newer follow.
        assertEquals("favorite_channel", ((UserActivity) feed().getAdapter().getItem(1)).activity_type);
    }
}
