package com.tv.free.canales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VideoHandlerTest extends PlaybackTestBase {

    static Intent handled(String link) {
        return new Intent(app(), VideoHandler.class).setData(Uri.parse(link));
    }

    @Test
    public void nineStreamFromListResolvesWithRefererAndPlays() {
        tap(channelList("Deportes"), "6");
        Intent i = nextStarted();
        assertEquals(VideoHandler.class.getName(), i.getComponent().getClassName());
        assertEquals("http://portal.example/deportes", i.getStringExtra("referal"));
        start(VideoHandler.class, i);
        Intent play = nextStarted();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        String url = play.getStringExtra("video_url");
        assertTrue(url, url.startsWith("rtmp://media.example/stream/futbol6 swfUrl=http://www.9stream.com/player/player_futbol6.swf token="));
        assertTrue(url, url.endsWith(" live=1 conn=S:OK pageUrl=http://www.9stream.com/embed.php?channel=futbol6"));
        PlayerActivity p = start(PlayerActivity.class, play);
        play(() -> shown(p, "Player") != null);
        assertEquals(url + "\n", opened());
    }

    @Test
    public void mediaUriGivesItsFileAndDirectLinkItself() throws Exception {
        String path = deviceVideo();
        start(VideoHandler.class, handled("content://media/external/video/media/1"));
        assertEquals(path, nextStarted().getStringExtra("video_url"));
        start(VideoHandler.class, handled("http://media.example/stream/clip.mp4"));
        assertEquals("http://media.example/stream/clip.mp4", nextStarted().getStringExtra("video_url"));
    }

    @Test
    public void nineStreamWithoutRefererShowsError() {
        VideoHandler h = start(VideoHandler.class, handled("http://www.9stream.com/embed.php?channel=futbol6"));
        waitFor(h::isFinishing);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
