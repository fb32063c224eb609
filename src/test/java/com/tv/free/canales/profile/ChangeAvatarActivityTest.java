/*
 * Checks that tapping the third of six avatars closes ChangeAvatarActivity, stores "avatar3.png"
 * on the local user at once, and later stores it on the server user as well.
 */
package com.tv.free.canales.profile;

import static org.junit.Assert.*;

import android.widget.GridView;

import com.bridador.free.R;
import com.tv.free.canales.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChangeAvatarActivityTest extends ProfileTestBase {

    @Test
    public void pickedAvatarIsSavedLocallyAndOnServer() {
        User me = signIn("Ola");
        ChangeAvatarActivity a = Robolectric.buildActivity(ChangeAvatarActivity.class).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.grid);
        // The grid adapter is set after an asynchronous load, so reading the count before this
        // wait would fail.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(6, grid.getCount());
        // Position 2 is the third cell, and its file is named with a 1-based number: avatar3.png.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertTrue(a.isFinishing());
        assertEquals("avatar3.png", ProfileFragment.getUser(a).avatar);
        // The server update comes after the local one, so it is polled instead of checked at once.
        waitFor(() -> "avatar3.png".equals(remote(me.id, "").avatar));
    }
}
