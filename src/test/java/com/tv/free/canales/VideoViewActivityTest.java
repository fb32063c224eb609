/*
 * Robolectric tests of VideoViewActivity: opening a series from the channel list, reloading a
 * failed stream, and moving between a series' entries by buttons, by the chapter list and by
 * completion. The helpers from the base class open the player and poll conditions with play().
 * Each test checks opened(), which lists every URL the player has opened, one per line, in order.
 * A test counts an entry as playing once its "title n/3" label is shown and no progress dialog is
 * still up.
 */
package com.tv.free.canales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class VideoViewActivityTest extends PlaybackTestBase {

    /**
     * Every entry of series 8 is this prefix, then the entry number, then ".mp4".
     */
    static final String SERIE = "http://media.example/stream/serie8-";

    /**
     * Set by each test before the helpers that look inside the player are used.
     */
    VideoViewActivity player;

    /** Waits until the entry's title shows and its loading dialog is gone. */
    void playing(String title) {
        // Both conditions are needed: the title changes before the new stream has finished
        // loading, and the loading dialog alone does not tell which entry is playing.
        play(() -> shown(player, title) != null && loaded());
    }

    /**
     * True when no shown ProgressDialog is still visible. A dialog that was shown and later
     * dismissed does not block this, so earlier loads need no cleanup.
     */
    static boolean loaded() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog && d.isShowing())
                return false;
        return true;
    }

    /**
     * Fails with a NullPointerException when the button is hidden, so use it only for buttons the
     * test expects to be shown.
     */
    void tapBar(String button) {
        shown(player, button).performClick();
    }

    @Test
    public void seriesFromListStartsAtARandomEntry() {
        tap(channelList("Series"), "8");
        Intent i = nextStarted();
        assertEquals(VideoViewActivity.class.getName(), i.getComponent().getClassName());
        // The player starts from the intent the list tap produced, so it gets the same extras as
        // in the app.
        player = start(VideoViewActivity.class, i);
        // Reads the one digit after the prefix: "…serie8-2.mp4\n" gives 2. This works only for
        // entries numbered 1 to 9.
        int first = Integer.parseInt(opened().substring(SERIE.length(), SERIE.length() + 1));
        // Exactly one URL has been opened, so the random start does not open a second entry first.
        assertEquals(SERIE + first + ".mp4\n", opened());
        playing("Serie Ejemplo " + first + "/3");
    }

    @Test
    public void failedStreamCanBeReloaded() {
        player = start(VideoViewActivity.class, new Intent().putExtra("video_url", "http://gone.example/clip.mp4"));
        // A stream that cannot be reached reports failure only through the "onError()" line in the
        // "Video" log, so the test waits for that line.
        play(() -> ShadowLog.getLogsForTag("Video").stream().anyMatch(l -> l.msg.equals("onError()")));
        tapBar("Reload");
        // After a reload the same URL is opened a second time and nothing else is opened.
        assertEquals("http://gone.example/clip.mp4\nhttp://gone.example/clip.mp4\n", opened());
    }

    @Test
    public void firstAndLastEntriesHideTheirButtonsAndCompletionPlaysNext() {
        tap(channelList("Series"), "8");
        player = start(VideoViewActivity.class, nextStarted());
        play(() -> shown(player, "Chapters") != null && loaded());
        tapBar("Chapters");
        // Item 0 of the chapter list is entry 1, whatever random entry the player started on.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        playing("Serie Ejemplo 1/3");
        // The first entry has no Previous button, but it has a Next button.
        assertNull(shown(player, "Previous"));
        assertNotNull(shown(player, "Next"));
        // There is no tap before this wait, so the move from 1/3 to 2/3 comes only from entry 1
        // completing.
        playing("Serie Ejemplo 2/3");
        assertNotNull(shown(player, "Previous"));
        tapBar("Next");
        playing("Serie Ejemplo 3/3");
        assertNull(shown(player, "Next"));
        tapBar("Previous");
        playing("Serie Ejemplo 2/3");
        // endsWith, because the random first entry was opened before the chapter pick.
        assertTrue(opened().endsWith(SERIE + "1.mp4\n" + SERIE + "2.mp4\n" + SERIE + "3.mp4\n" + SERIE + "2.mp4\n"));
    }
}
