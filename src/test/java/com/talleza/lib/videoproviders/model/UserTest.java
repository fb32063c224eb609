/*
 * Tests the user model against the stub server. A Google account on the device drives registration
 * and lookup, and a saved user counts as logged in until logout ends the process. Storing the same
 * user twice leaves nobody logged in.
 */
package com.talleza.lib.videoproviders.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.gson.Gson;
import com.talleza.lib.util.Network;
import com.tv.free.canales.AppTestBase;

import org.junit.Test;

public class UserTest extends AppTestBase {

    @Test
    public void registeredUserIsFetchedSavedAndLoggedUntilLogout() {
        // The account's e-mail is the identity the server registers and returns.
        shadowOf(AccountManager.get(app())).addAccount(new Account("lib.user@mail.example", "com.google"));
        User.register(app(), "es");
        User user = new Gson().fromJson(Network.convertStreamToString(User.getUser(app(), "es")), User.class);
        assertEquals("lib.user@mail.example", user.email);
        // Fetching does not log in; only save() does.
        assertFalse(User.isLogged(app()));
        user.save(app());
        assertTrue(User.isLogged(app()));
        assertEquals(user.id, User.getUserId(app()));
        User again = new User();
        again.setUser(app());
        assertEquals(user.id + " lib.user@mail.example", again.id + " " + again.email);
        // A second fetch returns the same id, so registering did not create a new user.
        assertEquals(user.id, new Gson().fromJson(Network.convertStreamToString(User.getUser(app(), "es")), User.class).id);

        // logout ends the process with System.exit, so it runs under runUntilExit.
        runUntilExit(() -> User.logout(app()));
        assertFalse(User.isLogged(app()));
    }

    @Test
    public void withoutAGoogleAccountNoUserIsFetchedOrRegistered() {
        assertNull(User.getUser(app(), "es"));
        // With no account, register is expected to return without throwing.
        User.register(app(), "es");
    }

    @Test
    public void aSecondStoredUserMeansNobodyIsLogged() {
        User a = new User();
        a.id = "1";
        a.save(app());
        // Saving twice leaves two stored users, which the next lines expect to read as nobody
        // logged in, with empty ids.
        a.save(app());
        User b = new User();
        b.setUser(app());
        assertFalse(User.isLogged(app()));
        assertEquals("", User.getUserId(app()) + b.id);
    }
}
