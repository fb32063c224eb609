/*
 * Drives LoginActivity against the stub server. fillIn builds the screen and types the two fields,
 * and a click on the login button leads to one of two outcomes. Either sign-in fails in place,
 * through field validation, a missing network or a server error, or it stores the user, restores
 * preferences and favourites saved on the server, and starts MainActivity with HelpActivity above
 * it. assertMainWithHelpAbove consumes exactly those two started intents. Emails carry a nanoTime
 * suffix, so each test works with an account the shared server has not seen before.
 */
package com.tv.free.canales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.widget.EditText;

import com.bridador.free.R;
import com.google.gson.Gson;
import com.tv.free.canales.model.Channels;
import com.tv.free.canales.model.User;
import com.tv.free.canales.profile.ProfileFragment;
import com.tv.free.canales.util.Api;
import com.tv.free.canales.util.ApiCalls;
import com.tv.free.canales.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.ServerSocket;

import stubs.server.StubServer;

public class LoginActivityTest extends AppTestBase {

    /**
     * Only builds the screen and types into the fields; the caller decides whether and when to
     * click.
     */
    private static LoginActivity fillIn(String name, String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        return login;
    }

    private static void assertMainWithHelpAbove() {
        Intent top = nextStarted(), below = nextStarted(); // the latest comes first
        // HelpActivity is started last, so its intent is read first and MainActivity's second.
        assertEquals(HelpActivity.class.getName(), top.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), below.getComponent().getClassName());
        // a fresh task: Back from the main screen leaves the app instead of starting it again
        assertTrue((below.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void signInStoresUserRestoresServerDataAndOpensMain() {
        String email = "login" + System.nanoTime() + "@mail.example";
        // The account is created under a different name first, so the test can show that sign-in
        // keeps the server's id but takes the name typed in the form.
        User known = new Gson().fromJson(new InputStreamReader(Api.getUser(app(), "Old", email, "email", email, "g")), User.class);
        // A shared-preferences XML file, base64 encoded without line breaks as the server stores
        // it; sign-in decodes it and applies both values.
        String backup = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "<boolean name=\"show_as_grid\" value=\"true\" />\n<string name=\"adults_password\">1234</string>\n</map>\n";
        Api.savePreferences(app(), known.id, Base64.encodeToString(backup.getBytes(), Base64.NO_WRAP));
        Api.favoriteChannel(app(), known.id, "4", "1", "0");
        // The channel table is filled before sign-in so the restored favourite has a row to mark,
        // while channel "5" stays unmarked as the control.
        ApiCalls.getChannels(app()).setOnDatabase(app());

        LoginActivity login = fillIn("Ana", email);
        login.findViewById(R.id.login_button).performClick();
        assertMainWithHelpAbove();
        assertTrue(login.isFinishing());
        User user = ProfileFragment.getUser(app());
        assertEquals(known.id, user.id);
        assertEquals("Ana", user.name);
        // Sign-in must have filled the user's gcm field.
        assertFalse(user.gcm.isEmpty());
        assertTrue(Util.readSharedPreference(app(), "isLogin", false));
        assertTrue(Util.readSharedPreference(app(), "show_as_grid", false));
        assertEquals("1234", Util.readSharedPreference(app(), "adults_password", ""));
        assertEquals(1, Channels.getChannelById(app(), "4").favorite);
        assertEquals(0, Channels.getChannelById(app(), "5").favorite);
    }

    @Test
    public void signInGoesOverHttpsAndKeepsANameWithSpaceAndAmpersand() throws Exception {
        // Binding port 0 and closing it yields a port with nothing listening; routing plain http
        // through it makes any such request fail, so success proves the login went over https.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort())); // no plain http
        try {
            fillIn("Ana & Bea", "ab" + System.nanoTime() + "@mail.example").findViewById(R.id.login_button).performClick();
            assertMainWithHelpAbove();
        } finally {
            // The stub server is put back as proxy even when an assertion above fails, so later
            // tests still reach it.
            StubServer.useAsProxy(server);
        }
        // A name with a space and an ampersand must come back unchanged, so the form value is
        // encoded before it is sent.
        assertEquals("Ana & Bea", ProfileFragment.getUser(app()).name);
    }

    @Test
    public void signedInUserGoesStraightOn() {
        // With isLogin already true, the screen forwards at once, without any click.
        Util.writeSharedPreference(app(), "isLogin", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertMainWithHelpAbove();
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsGetErrorsAndNothingIsSent() {
        // The email is a single space and still gets the email error, so the fields are trimmed
        // before the check.
        LoginActivity login = fillIn("", " ");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.ui_login_name_error),
                ((EditText) login.findViewById(R.id.login_name)).getError().toString());
        assertEquals(login.getString(R.string.ui_login_email_error),
                ((EditText) login.findViewById(R.id.login_email)).getError().toString());
        // No activity was started and isLogin was not set.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(Util.readSharedPreference(app(), "isLogin", false));
    }

    @Test
    public void failedSignInKeepsTheForm() throws Exception {
        final LoginActivity login = fillIn("Ana", "fail" + System.nanoTime() + "@mail.example");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Without an active network, the click fails at once with the internet_error toast; the
        // original network is put back before the next attempt.
        shadowOf(cm).setActiveNetworkInfo(null);
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        // the server answers get_user with an error
        withCatalogue(cat -> cat.remove("avatars"), () -> {
            login.findViewById(R.id.login_button).performClick();
            waitFor(() -> ShadowToast.shownToastCount() == 2);
        });
        // A server error gives the same toast as a missing network, and the form stays open.
        assertEquals(login.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(Util.readSharedPreference(app(), "isLogin", false));
    }
}
