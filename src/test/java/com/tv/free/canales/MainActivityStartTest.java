/*
 * Covers what MainActivity does when it opens for a signed-in user whose categories and channels
 * are already stored. The tests check which category is listed first, the upload of a preferences
 * backup to the server, the four-step first-run tutorial, and the startup message dialog once the
 * tutorial is learned. A last test shows the rate dialog appearing on one open only. The @Before
 * method seeds every test the same way, and open() builds a fresh activity through its whole
 * start-up each time.
 */
package com.tv.free.canales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.bridador.free.R;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.tv.free.canales.model.Channel;
import com.tv.free.canales.model.User;
import com.tv.free.canales.util.ApiCalls;
import com.tv.free.canales.util.Network;
import com.tv.free.canales.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

public class MainActivityStartTest extends AppTestBase {
    private User user;

    @Before
    public void signedInAfterSplash() {
        user = signIn("Ana");
        Util.writeSharedPreference(app(), "isLogin", true);
        ApiCalls.getCategories(app()).setOnDatabase(app());
        ApiCalls.getChannels(app()).setOnDatabase(app());
    }

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startListsFirstCategoryAndBacksUpPreferences() {
        MainActivity main = open();
        final GridView list = (GridView) main.findViewById(R.id.list);
        // The list fills in the background; the stub catalogue's first category holds three
        // channels, the first with id "1".
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Noticias", main.getSupportActionBar().getTitle());
        assertEquals(0, ((ListView) main.findViewById(R.id.menu_list)).getCheckedItemPosition());
        assertEquals("1", ((Channel) list.getAdapter().getItem(0)).id);

        String url = "http://tvapi.example/admin/api.php?method=get_preferences&user_id=" + user.id;
        // The backup is uploaded in the background, so get_preferences is polled until it answers
        // with something; the answer is base64 and decodes to shared-preferences XML.
        waitFor(() -> !Network.convertStreamToString(Network.Get(url, null)).isEmpty());
        String backup = new String(Base64.decode(Network.convertStreamToString(Network.Get(url, null)), Base64.DEFAULT));
        // The backup holds the isLogin flag and the user id, so the whole preference file is sent.
        assertTrue(backup.contains("<boolean name=\"isLogin\" value=\"true\" />"));
        assertTrue(backup.contains(user.id));
    }

    @Test
    public void firstRunWalksThroughFourTutorialSteps() throws Exception {
        MainActivity main = open();
        ShowcaseView tutorial = null;
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        // Scans the content view's children for the ShowcaseView; if several match, the last one
        // wins, and it stays null if none does.
        for (int i = 0; i < content.getChildCount(); i++) {
            tutorial = content.getChildAt(i) instanceof ShowcaseView ? (ShowcaseView) content.getChildAt(i) : tutorial;
        }
        assertEquals("Welcome to YouTV", title(tutorial));
        View next = tutorial.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button);
        int[] titles = {R.string.showcase_step_2_title, R.string.showcase_step_3_title, R.string.showcase_step_4_title};
        for (int step : titles) {
            next.performClick();
            // Advancing the looper by 600 ms lets the step change finish before its title is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals(main.getString(step), title(tutorial));
        }
        // The learned flag is still unset while the last step is showing.
        assertFalse(Util.readSharedPreference(app(), "showcase_learned", false));
        next.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(Util.readSharedPreference(app(), "showcase_learned", false));
        assertFalse(tutorial.isShowing());
    }

    /**
     * The tutorial's title has no public getter, so it is read by reflection from textDrawer's
     * titleString field; if the library renames either field, this throws NoSuchFieldException.
     */
    private static String title(ShowcaseView view) throws Exception {
        Field drawer = ShowcaseView.class.getDeclaredField("textDrawer");
        drawer.setAccessible(true);
        Field title = drawer.getType().getDeclaredField("titleString");
        title.setAccessible(true);
        return String.valueOf(title.get(drawer.get(view)));
    }

    @Test
    public void learnedTutorialGivesStartupMessage() {
        // With the tutorial already learned, the startup message dialog appears in its place.
        Util.writeSharedPreference(app(), "showcase_learned", true);
        open();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Welcome: new channels every week.", shadowOf(dialog).getMessage());
        assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // lastMessageReaded becomes positive once the message has been shown.
        assertTrue(Util.readSharedPreference(app(), "lastMessageReaded", 0L) > 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("http://tvlistings.example/admin/about/about_en.php", nextStarted().getDataString());
    }

    @Test
    public void rateDialogOnFifthOpenOnly() {
        // Trace with app_opens stored as 4: the first open shows no dialog, the second shows the
        // rate dialog, and a third adds no further dialog.
        Util.writeSharedPreference(app(), "app_opens", 4L);
        open();
        assertNull(ShadowDialog.getLatestDialog());
        open();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate.findViewById(R.id.rateButton));
        open();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        rate.findViewById(R.id.rateButton).performClick();
        // The rate button opens the store page for this app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + app().getPackageName(), nextStarted().getDataString());
    }
}
