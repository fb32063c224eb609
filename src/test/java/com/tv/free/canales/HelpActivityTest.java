/*
 * Checks the help screen that follows sign-in. Its welcome text starts with the app name, and its
 * three links open an external page, send a help request the stub server records, and open the FAQ
 * in WebViewActivity. When the show_url_add preference is false, the screen only forwards to
 * MainActivity and finishes.
 */
package com.tv.free.canales;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bridador.free.R;
import com.tv.free.canales.model.User;
import com.tv.free.canales.profile.ProfileTestBase;
import com.tv.free.canales.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HelpActivityTest extends ProfileTestBase {

    @Test
    public void welcomeFacebookHelpRequestAndFaq() {
        User me = signIn("Wes");
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
        String text = ((TextView) h.findViewById(R.id.text_help)).getText().toString();
        // The app name comes from another package's R class, so the welcome text follows that
        // string resource.
        assertTrue(text.startsWith("Welcome to " + h.getString(com.talleza.bm.R.string.app_name) + "!"));
        View root = h.findViewById(R.id.bg).getRootView();
        clickText(root, "Facebook");
        assertEquals("http://facebook.example/youtv", nextStarted().getDataString());
        // The request is sent in the background: a toast confirms at once, and the server's record
        // of the user's gcm value is polled for afterwards.
        clickText(root, "I need help");
        assertEquals(h.getString(R.string.need_help_feedback), ShadowToast.getTextOfLatestToast());
        waitFor(() -> server.helpRequests().contains(me.gcm));
        clickText(root, "FAQ");
        Intent faq = nextStarted();
        assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("http://appfaq.example/admin/faq/faqs.php", faq.getStringExtra("url"));
    }

    @Test
    public void forwardsToMainWhenShowUrlAddIsOff() {
        // With show_url_add false, the screen skips its content and hands over to MainActivity.
        Util.writeSharedPreference(app(), "show_url_add", false);
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(h.isFinishing());
    }
}
