/*
 * Checks that VideoProvider and VideoProviders turn each platform's link into a media URL the stub
 * server serves, that a missing video gives an empty URL, and that names, extensions, MIME types
 * and quality maps match. resolve submits every lookup to a thread pool at once, then reads the
 * futures in submission order, so each result lands next to its platform and expected pattern.
 */
package com.talleza.lib.videoproviders;

import static org.junit.Assert.*;

import com.belsalio.provider.VideoProviders;
import com.talleza.lib.util.Network;
import com.tv.free.canales.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class VideoProviderTest extends AppTestBase {
    /**
     * M is the media host prefix. F is a regular expression suffix, hence the escaped question
     * mark.
     */
    private static final String M = "http://media.example/", F = "/film1.720.mp4\\?v=film1";
    /**
     * Each entry is "platform pattern", split on the single space; the pattern is matched whole
     * against the resolved URL.
     */
    private static final String[] PROVIDER = {"mv http://media.example:8080/letitbit.net/film1.720.flv\\?v=film1", "vk http://vk.media.example/u\\w+/videos/film1.240.mp4",
            "yt " + M + "youtube.com" + F + "&.*signature=\\w+&.*", "nv " + M + "nowvideo.eu/film1.720.flv\\?v=film1",
            "ply " + M + "played.to" + F, "sc " + M + "streamcloud.eu" + F, "pl " + M + "firedrive.com" + F,
            "amv " + M + "allmyvideos.net/film1.240.mp4\\?v=film1&direct=false", "vds " + M + "vidspot.net/film1.240.mp4\\?v=film1&direct=false",
            "tumi " + M + "tumi.tv" + F, "vdmg " + M + "videomega.tv" + F + "&start=0", "sockshare " + M + "sockshare.com" + F,
            // com.belsalio.provider.VideoProviders where it differs
            "pl " + M + "putlocker.com" + F, "amv " + M + "allmyvideos.net" + F};

    static MovieLink link(String platform, String video) {
        MovieLink l = new MovieLink();
        l.platform = platform;
        // Only vk needs a full embed URL with the video as id; other platforms take the bare video
        // name as their url.
        l.url = platform.equals("vk") ? "http://vk.com/video_ext.php?oid=7&id=" + video + "&hash=5e1f" : video;
        return l;
    }

    // rows 0-11 through VideoProvider, 0-5 and 12-13 through VideoProviders, all at once (streamcloud waits 11 s)
    private static List<String[]> resolve(String video) throws Exception {
        ExecutorService pool = Executors.newCachedThreadPool();
        List<Future<String>> all = new ArrayList<Future<String>>();
        List<String[]> rows = new ArrayList<String[]>();
        for (int i = 0; i < PROVIDER.length; i++) {
            String[] row = PROVIDER[i].split(" ");
            // Entries 0-11 go to VideoProvider, and 0-5 plus 12-13 to VideoProviders. The 14
            // entries give 20 rows, with 0-5 checked twice.
            if (i < 12) {
                all.add(pool.submit(() -> VideoProvider.getMovieUrl(link(row[0], video))));
                // A row is added in step with each future, so index i of rows and of all always
                // pair up.
                rows.add(row);
            }
            if (i < 6 || i > 11) {
                all.add(pool.submit(() -> VideoProviders.getMovieUrl(link(row[0], video))));
                rows.add(row);
            }
        }
        for (int i = 0; i < rows.size(); i++)
            rows.set(i, new String[]{rows.get(i)[0], rows.get(i)[1], all.get(i).get()});
        pool.shutdown();
        return rows;
    }

    @Test
    public void everyPlatformResolvesToMediaTheServerServes() throws Exception {
        for (String[] r : resolve("film1")) {
            assertTrue(r[0] + " gave " + r[2], r[2].matches(r[1]));
            // More than 1000 characters of body shows the URL serves actual media.
            assertTrue(Network.convertStreamToString(Network.Get(r[2])).length() > 1000);
        }
    }

    @Test
    public void aVideoTheSiteLacksGivesAnEmptyUrl() throws Exception {
        for (String[] r : resolve("gone9"))
            assertEquals(r[0], "", r[2]);
    }

    @Test
    public void namesExtensionsAndMimeTypes() {
        String rows = "vk vk.com mp4,yt youtube.com mp4,nv nowvideo.eu flv,mv moevideo.net flv,amv allmyvideos.net mp4,ply played.to mp4,"
                + "sc streamcloud.eu mp4,pl putlocker.com mp4,vds vidspot.net mp4,tumi tumi.tv mp4,vdmg videomega.tv mp4,sockshare sockshare.com mp4,xx  ";
        for (String row : rows.split(",")) {
            // The -1 limit keeps trailing empty fields, so "xx  " gives ["xx", "", ""]: an unknown
            // platform must yield an empty name and no video data.
            String[] r = row.split(" ", -1);
            MovieLink l = link(r[0], "film1");
            // For nv, the expected text is "nowvideo.eu.flv video/x-flv": the name, then the data
            // with false (".flv"), a space, then the data with true (the MIME type).
            String data = r[2].isEmpty() ? "" : "." + r[2] + (r[2].equals("flv") ? " video/x-flv" : " video/mp4");
            assertEquals(r[1] + data, VideoProvider.getPlatformName(l) + VideoProvider.getPlatformVideoData(l, false)
                    + (data.isEmpty() ? "" : " ") + VideoProvider.getPlatformVideoData(l, true));
            // Only rows before vds are checked against VideoProviders: vk, yt, nv, mv, amv, ply,
            // sc and pl.
            if (rows.indexOf(row) < rows.indexOf("vds")) // VideoProviders: the same, but putlocker is flv
                assertEquals(r[0].equals("pl") ? "putlocker.com.flv video/x-flv" : r[1] + data, VideoProviders.getPlatformName(l)
                        + VideoProviders.getPlatformVideoData(l, false) + " " + VideoProviders.getPlatformVideoData(l, true));
        }
    }

    @Test
    public void severalQualitiesAreTheOnesTheSiteHas() {
        HashMap<String, String> vk = VideoProvider.getMultipleQualityUrls(link("vk", "film1"));
        // A TreeSet sorts the keys, so the check ignores the HashMap's order.
        assertEquals("[240p, 360p, 720p]", new TreeSet<String>(vk.keySet()).toString());
        // film2 resolves to 480p on vk, a quality the map for film1 does not have.
        assertTrue(VideoProvider.getMovieUrl(link("vk", "film2")).endsWith("/videos/film2.480.mp4"));
        for (String p : new String[]{"vds", "amv"}) {
            HashMap<String, String> q = VideoProvider.getMultipleQualityUrls(link(p, "film1"));
            assertEquals("[240p, 360p, 720p]", new TreeSet<String>(q.keySet()).toString());
            assertEquals(M + VideoProvider.getPlatformName(link(p, "")) + "/film1.360.mp4?v=film1&direct=false", q.get("360p"));
        }
        // A video the site lacks gives an empty map, not null.
        assertEquals(0, VideoProvider.getMultipleQualityUrls(link("vds", "gone9")).size());
    }
}
