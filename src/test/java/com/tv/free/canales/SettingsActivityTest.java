/*
 * Checks that the settings screen's checkboxes store their preferences and survive reopening. The
 * adult-content box is shown only with the permission granted, and it changes only through a
 * confirmation and password dialog. Changing the name reaches the server, and the avatar option
 * opens its own screen. box(id, true) builds a fresh SettingsActivity, so checked states are read
 * back from storage rather than from the old views.
 */
package com.tv.free.canales;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.CheckBox;

import com.bridador.free.R;
import com.tv.free.canales.model.User;
import com.tv.free.canales.profile.*;
import com.tv.free.canales.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends ProfileTestBase {

    /**
     * The screen under test, replaced on every reopen. The first box call must pass true, or this
     * is still null.
     */
    private SettingsActivity s;

    private CheckBox box(int id, boolean reopen) {
        if (reopen) {
            s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        }
        return (CheckBox) s.findViewById(id);
    }

    private static void click(View v) {
        v.performClick();
        // Idling after the click lets the work the click posted finish before preferences are
        // read.
        idle();
    }

    private static boolean pref(String key) {
        // An unset key reads as false.
        return Util.readSharedPreference(app(), key, false);
    }

    @Test
    public void gridAndHardwareDecodingAreStoredAndAdultsHiddenWithoutPermission() {
        click(box(R.id.checkBox_show_as_grid, true));
        click(box(R.id.checkBox_hwaccel, false));
        assertTrue(pref("show_as_grid") && pref("harware_accelerated"));
        // Without the permission granted, the adult-content box is hidden.
        assertEquals(View.GONE, box(R.id.checkBox, false).getVisibility());
        // The reopened screen shows both boxes checked, taken from the stored preferences.
        assertTrue(box(R.id.checkBox_show_as_grid, true).isChecked() && box(R.id.checkBox_hwaccel, false).isChecked());
    }

    @Test
    public void adultContentNeedsConfirmationAndPassword() {
        // Granted before the screen is built, so the adult-content box is shown.
        ProfileFragment.setPermissionGranted(app(), true);
        click(box(R.id.checkBox, true));
        // The first dialog is answered with no text, and the second sets the password.
        answer(null);
        answer("1234");
        assertTrue(pref("adults"));
        assertEquals("1234", Util.readSharedPreference(app(), "adults_password", ""));
        click(box(R.id.checkBox, false));
        // A wrong password leaves the preference set and the box still checked.
        answer("0000");
        assertTrue(pref("adults") && box(R.id.checkBox, false).isChecked());
        // The reopened screen agrees with the stored preference.
        assertTrue(box(R.id.checkBox, true).isChecked());
        click(box(R.id.checkBox, false));
        // Only the password stored earlier clears the preference.
        answer("1234");
        assertFalse(pref("adults"));
    }

    @Test
    public void changesNameAndOpensAvatars() {
        User me = signIn("Uma");
        // Both options are found by their text anywhere in the window.
        View root = box(R.id.checkBox, true).getRootView();
        clickText(root, "Change name");
        answer("Val");
        assertEquals("Val", ProfileFragment.getUser(s).name);
        // The local name changes at once, but the server's copy is waited for.
        waitFor(() -> "Val".equals(remote(me.id, "").name));
        clickText(root, "Change avatar");
        assertEquals(ChangeAvatarActivity.class.getName(), started());
    }
}
