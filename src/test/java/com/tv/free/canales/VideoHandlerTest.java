/*
 * Tests VideoHandler, which turns a link into a PlayerActivity intent. The link comes either from
 * a channel tapped in the list, which carries a referer, or from a VIEW intent that another app
 * sends. resolved() builds such an intent as the system would route it, typing content URIs
 * through the Media provider. The player is then started on the handler's output, and the URI it
 * opened is compared. A missing referer ends in an error toast with no player started.
 */
package com.tv.free.canales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VideoHandlerTest extends PlaybackTestBase {

    @Test
    public void nineStreamFromListResolvesWithRefererAndPlays() {
        // Channel 6 goes to VideoHandler instead of the player and carries the "referal" extra.
        tap(channelList("Deportes"), "6");
        Intent i = nextStarted();
        assertEquals(VideoHandler.class.getName(), i.getComponent().getClassName());
        assertEquals("http://portal.example/deportes", i.getStringExtra("referal"));
        start(VideoHandler.class, i);
        Intent play = nextStarted();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        String url = play.getStringExtra("video_url");
        // Only the prefix and the suffix are asserted; the token between them is not checked.
        assertTrue(url, url.startsWith("rtmp://media.example/stream/futbol6 swfUrl=http://www.9stream.com/player/player_futbol6.swf token="));
        assertTrue(url, url.endsWith(" live=1 conn=S:OK pageUrl=http://www.9stream.com/embed.php?channel=futbol6"));
        PlayerActivity p = start(PlayerActivity.class, play);
        play(() -> shown(p, "Player") != null);
        // The player opens exactly the resolved URL.
        assertEquals(url + "\n", opened());
    }

    /** The activity that the system starts for another app's VIEW of this link (typed by its provider), or null. */
    static Intent resolved(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // resolveType asks the provider for content URIs, so Media supplies video/mp4. An http
        // link gets no type.
        view.setDataAndType(view.getData(), view.resolveType(app()));
        // MATCH_DEFAULT_ONLY limits matches to activities with the DEFAULT category; when none
        // match, the result is null.
        ResolveInfo r = app().getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        // The action, data and type are kept, so the handler receives what another app would send.
        return r == null ? null : view.setClassName(r.activityInfo.packageName, r.activityInfo.name);
    }

    @Test
    public void viewOfDeviceVideoOrVideoLinkFromAnotherAppPlays() throws Exception {
        String path = deviceVideo();
        // Media resolves video 1 to the file that deviceVideo wrote, and the handler passes on
        // that path.
        start(VideoHandler.class, resolved("content://media/external/video/media/1"));
        assertEquals(path, nextStarted().getStringExtra("video_url"));
        start(VideoHandler.class, resolved("http://media.example/stream/clip.mp4"));
        Intent play = nextStarted();
        assertEquals("http://media.example/stream/clip.mp4", play.getStringExtra("video_url"));
        PlayerActivity p = start(PlayerActivity.class, play);
        play(() -> shown(p, "Player") != null);
        assertEquals("http://media.example/stream/clip.mp4\n", opened());
        // No activity of the app matches this embed link, so another app's VIEW of it never
        // reaches the handler.
        assertNull(resolved("http://www.9stream.com/embed.php?channel=futbol6"));
    }

    @Test
    public void nineStreamWithoutRefererShowsError() throws Exception {
        // The channel at index 5 gets the embed link as its data. The edit lasts only through
        // sign-in and the tap.
        withCatalogue(cat -> cat.getAsJsonArray("channels").get(5).getAsJsonObject()
                .addProperty("data", "http://www.9stream.com/embed.php?channel=futbol6"), () -> tap(channelList("Deportes"), "6"));
        Intent i = nextStarted();
        assertFalse(i.hasExtra("referal"));
        VideoHandler h = start(VideoHandler.class, i);
        // Without a referer, the handler shows "Error", finishes and starts no player.
        waitFor(h::isFinishing);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
