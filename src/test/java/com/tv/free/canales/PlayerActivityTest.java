/*
 * Exercises PlayerActivity as a user reaches it. The test taps a channel, or the local video, on
 * the main screen and takes the intent that the tap produced. It starts the player on that intent,
 * then steps the looper with play until a name is shown, a report arrives or the player finishes.
 * Checks compare the URIs the player opened, the player bar's logo, toasts, dialogs and the loader
 * popup. Report counts are compared with a count taken before the action.
 */
package com.tv.free.canales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.PopupWindow;

import com.bridador.free.R;
import com.tv.free.canales.model.Channels;
import com.tv.free.canales.util.Loader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class PlayerActivityTest extends PlaybackTestBase {

    static MediaController bar(PlayerActivity p) {
        // The player bar is taken as the VideoView's first child; the cast fails if anything else
        // sits there.
        return (MediaController) ((VideoView) p.findViewById(R.id.surface_view)).getChildAt(0);
    }

    @Test
    public void channelFromListPlaysWithNameLogoAndReport() {
        // Comparing with the earlier count rather than zero keeps the check valid even when
        // reports already exist.
        int before = reports("1", "0");
        tap(channelList("Noticias"), "1");
        Intent i = nextStarted();
        assertEquals("1", i.getStringExtra("id"));
        PlayerActivity p = start(PlayerActivity.class, i);
        // The wait needs both the channel name on screen and a new report of type "0".
        play(() -> shown(p, "Noticias 24 (ES)") != null && reports("1", "0") > before);
        // The exact match requires that exactly one URI was opened.
        assertEquals("http://media.example/stream/1.mp4\n", opened());
        assertEquals(View.VISIBLE, bar(p).getChannelLogo().getVisibility());
        assertNull(shown(p, "Next"));
    }

    @Test
    public void eachChannelKindPlaysItsResolvedStream() {
        MainActivity main = channelList("Noticias");
        // Five taps queue five player intents. The loop below consumes them in the same order, one
        // player per intent.
        tap(main, "2");
        tap(main, "3");
        select(main, "Deportes");
        tap(main, "4");
        tap(main, "5");
        tap(main, "12");
        for (int n = 0; n < 5; n++) {
            PlayerActivity p = start(PlayerActivity.class, nextStarted());
            // Each player waits for its own channel's name, looked up in the stored catalogue by
            // the id in its intent.
            String name = Channels.getChannelById(app(), p.getIntent().getStringExtra("id")).name;
            // A player that closes on error never meets this condition, so the test times out
            // instead of passing.
            play(() -> shown(p, name) != null && !p.isFinishing());
        }
        // Only containment is checked, so the order of the five URIs is not asserted. The entries
        // that end in a space are followed by more options.
        String uris = opened();
        assertTrue(uris, uris.contains("http://edge1.media.example/live/2.mp4\n"));
        assertTrue(uris, uris.contains("rtmp://media.example/stream/info3.mp4 app=app pageUrl=http://shidurlive.example/player/info3 "));
        assertTrue(uris, uris.contains("rtmp://media.example/stream/alba4.mp4 app=live pageUrl=http://castalba.example/embed.php?cid=alba4 "));
        assertTrue(uris, uris.contains("rtmp://media.example/live/?id=f55-low/55.low.stream\n"));
        assertTrue(uris, uris.contains("rtmp://edge2.media.example/live?92c7e9e0/live_sports12 app=live?92c7e9e0 pageUrl=http://vaughnlive.tv/sports12 "));
    }

    @Test
    public void resolverFailureShowsErrorReportsAndCloses() {
        int before = reports("5", "1");
        MainActivity main = channelList("Deportes");
        // Stores a copy of channel 5 whose data is replaced. The tap below then sends a channel
        // the resolver cannot handle.
        Channels broken = new Channels();
        broken.channels.add(Channels.getChannelById(app(), "5"));
        broken.channels.get(0).data = "filmon.comx";
        broken.setOnDatabase(app());
        tap(main, "5");
        PlayerActivity p = start(PlayerActivity.class, nextStarted());
        // The player must both finish and have sent a report of type "1".
        play(() -> p.isFinishing() && reports("5", "1") > before);
        assertEquals(p.getString(R.string.channel_error), ShadowToast.getTextOfLatestToast());
        // The data is passed to the player unchanged before the error.
        assertEquals("filmon.comx\n", opened());
    }

    @Test
    public void youtubeLinkOpensOutside() {
        tap(channelList("Series"), "9");
        PlayerActivity p = start(PlayerActivity.class, nextStarted());
        // The VIEW intent is already queued once setup returns, and the player is finishing
        // without play() being needed.
        Intent out = nextStarted();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("http://www.youtube.com/watch?v=trailer9", out.getDataString());
        assertTrue(p.isFinishing());
    }

    @Test
    public void localVideoPlaysWithProgressInsteadOfLogo() throws Exception {
        // The file and provider must exist before the local category lists them.
        String path = deviceVideo();
        tap(channelList("local"), "1-local");
        Intent i = nextStarted();
        assertEquals(path, i.getStringExtra("video_url"));
        assertTrue(i.getBooleanExtra("isLocalVideo", false));
        PlayerActivity p = start(PlayerActivity.class, i);
        // "Player" is matched ignoring case and as a substring.
        play(() -> shown(p, "Player") != null);
        assertEquals(path + "\n", opened());
        // A local video hides the channel logo.
        assertEquals(View.GONE, bar(p).getChannelLogo().getVisibility());
    }

    @Test
    public void totalPlayAsksForVpnThreeTimesThenPlaysBehindWaitingLoader() {
        MainActivity main = channelList("Deportes");
        // Each of the first three taps shows the VPN prompt and starts nothing. The prompt is
        // dismissed each time, and the fourth tap starts the player.
        for (int n = 0; n < 3; n++) {
            tap(main, "7");
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("VPN needed", shadowOf(prompt).getTitle());
            prompt.dismiss();
            assertNull(shadowOf(app()).getNextStartedActivity());
        }
        tap(main, "7");
        Intent i = nextStarted();
        assertEquals("7", i.getStringExtra("id"));
        PackageInfo hola = new PackageInfo();
        hola.packageName = "org.hola";
        // The package is installed before the player is built, so it is present during the
        // player's setup.
        shadowOf(app().getPackageManager()).installPackage(hola);
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, i).setup();
        waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null);
        PopupWindow loader = shadowOf(app()).getLatestPopupWindow();
        assertTrue(loader.isShowing());
        // The loader popup, found showing above, is gone by the time the channel name appears.
        play(() -> shown(c.get(), "Total Play Deportes") != null);
        assertFalse(loader.isShowing());
        Loader quick = new Loader(c.get(), "", "", false); // a loading that ends before its popup shows
        quick.makeVisible();
        quick.destroy();
        // Runs the tasks still queued, so anything the quick loader posted runs after destroy().
        idle();
        // Destroys the player through its controller.
        c.destroy();
    }
}
