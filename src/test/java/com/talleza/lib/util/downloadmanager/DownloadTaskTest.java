/*
 * Runs DownloadTask threads against the stub server for the sample catalogue's movie m1 and
 * records state snapshots from the progress listener. Each snapshot joins the database status, the
 * progress and the notification of the same id, showing how status codes move. Code 6 is the link
 * lookup, 1 is downloading, 2 finished, 3 unavailable and 4 paused. Further tests cover resuming
 * with and without Range support, and status names.
 */
package com.talleza.lib.util.downloadmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.talleza.lib.videoproviders.MovieLink;
import com.talleza.lib.videoproviders.VideoProvider;
import com.talleza.lib.videoproviders.model.Movie;
import com.talleza.lib.videoproviders.model.MovieCatalogueTest;
import com.tv.free.canales.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

public class DownloadTaskTest extends AppTestBase {
    /**
     * A synchronized Vector, because the download thread appends while the test thread reads.
     */
    private final List<String> seen = new Vector<String>();

    private MovieLink link(int i) {
        // Reloads the sample catalogue each time. Index 0 is link 11 (tumi, HD) and index 1 is
        // link 12 (vdmg, SD).
        MovieCatalogueTest.sample().setOnDatabase(app());
        return Movie.getMovie(app(), "m1", true).links.get(i);
    }

    /** Downloads in the link's thread; the listener notes the state at each progress call, may stop it or slow its first. */
    private DownloadTask download(MovieLink link, boolean stopAtFirst, boolean slow) {
        // The movie is read again from the database and not taken from the link, so the task works
        // with the stored record.
        final DownloadTask task = new DownloadTask(app(), Movie.getMovie(app(), "m1", true), link, Activity.class, DownloadTask.getExternalDefaultDir());
        task.setOnProgressDownloadListener(new DownloadTask.onDownloadProgressListener() {
            public void onProgressChange(int linkId, int progress, double speed) {
                // Runs on the download thread, so each entry is the state at the moment of the
                // callback, plus whether the task's thread counts as running.
                seen.add(state(linkId) + " " + DownloadTask.getDownloadStatus(app(), linkId).isThreadRunning + " at " + progress);
                // Set on every callback: with stopAtFirst, the download halts after its first
                // progress report.
                task.stopped = stopAtFirst;
                try {
                    // seen already holds the pre-start state, so size 2 is the first progress
                    // call. Holding it 1.1 s lets over a second pass before the next report, which
                    // the assertions expect to show a percentage and a KB/s speed.
                    Thread.sleep(slow && seen.size() == 2 ? 1100 : 0);
                } catch (InterruptedException e) {
                }
            }

            public void update() {
                seen.add("update");
            }
        });
        // Recorded before start, so seen.get(0) is the state the constructor leaves.
        seen.add(state(link.id));
        task.setName("movie_download_" + link.id);
        task.start();
        // waitFor keeps idling the main looper, so posts from the download thread run while the
        // test waits.
        waitFor(() -> !task.isAlive());
        return task;
    }

    /** Status, progress in the database, notification title and text. */
    private static String state(int id) {
        DownloadStatus s = DownloadTask.getDownloadStatus(app(), id);
        // The notification is looked up by the link id, so it must already exist; a missing one
        // makes n null and the snapshot throws.
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        return s.statusCode + " " + s.statusName + " " + s.downloadProgress + " | " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void downloadGetsTheLinkThenDownloadsThenHoldsTheFile() throws Exception {
        MovieLink link = link(0);
        DownloadTask task = download(link, false, true);
        assertEquals("6 Getting the link… 0 | Duro de matar HD | Getting the link…", seen.get(0));
        assertTrue(seen.get(1), seen.get(1).matches("1 Downloading 0 \\| Duro de matar HD \\| Getting the link… true at \\d+"));
        // The first percentage is read back so the next entry can be matched against the same
        // number in the notification text.
        String first = seen.get(1).replaceAll(".* at ", "");
        assertTrue(seen.get(2), seen.get(2).matches("1 Downloading " + first + " \\| Duro de matar HD \\| " + first + "% \\(.* KB/s\\) \\| tumi.tv true at \\d+"));
        assertEquals("update", seen.get(seen.size() - 1));
        // The finished notification is titled "Download finished" and its text is the downloaded
        // file's path.
        assertEquals("2 Download finished 100 | Download finished | " + task.filePath, state(11));
        assertEquals(2, Movie.getMovie(app(), "m1", true).download_status);
        byte[] served = new URL(VideoProvider.getMovieUrl(link)).openStream().readAllBytes();
        assertArrayEquals(served, Files.readAllBytes(new File(MovieLink.getLink(app(), 11).file_path).toPath()));
        List<Movie> listed = Movie.getDownloads(app());
        assertEquals(1, listed.size());
        assertEquals(2, listed.get(0).mDownloadStatus.statusCode);
        // The size is whole megabytes by right shift: 3,500,000 bytes >> 20 gives 3. The next line
        // needs at least 1, since a finished download under 1 MB is dropped from the list.
        assertEquals(served.length >> 20, listed.get(0).mDownloadStatus.fileSizeInMB);
        assertTrue(listed.get(0).mDownloadStatus.fileSizeInMB >= 1);
    }

    @Test
    public void aStoppedDownloadIsPausedAndALaterTaskResumesWithRange() throws Exception {
        MovieLink link = link(1);
        File file = new File(download(link, true, false).filePath);
        byte[] served = new URL(VideoProvider.getMovieUrl(link)).openStream().readAllBytes();
        assertTrue(file.length() > 0 && file.length() < served.length);
        // Progress is the truncated share of bytes already on disk: 250,000 of 1,000,000 gives 25.
        assertEquals("4 Paused " + file.length() * 100 / served.length + " | Duro de matar SD | The download is paused; start it again to resume.", state(12));

        // A new task on the same link and file picks up from the paused length; the log line
        // checked below shows the server accepted the Range request.
        download(link, false, false);
        assertTrue(state(12).startsWith("2 Download finished 100"));
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        assertTrue(ShadowLog.getLogsForTag("App").stream().anyMatch(l -> l.msg.equals("DownloadMManager accept range")));

        // a partial file and a server that ignores Range: the whole file comes again and completes
        Files.write(file.toPath(), new byte[1000]);
        withCatalogue(c -> c.addProperty("ranges", false), () -> download(link, false, false));
        assertTrue(state(12).startsWith("2 Download finished 100"));
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void anUnresolvableLinkIsUnavailable() {
        MovieLink link = link(0);
        link.url = "gone9";
        download(link, false, false);
        // "gone9" names a video the site lacks, so resolution fails before any bytes are fetched.
        assertEquals("3 Link unavailable 0 | Duro de matar HD | The download failed", state(11));
    }

    @Test
    public void statusNamesAndADownloadLeftWithoutItsThread() {
        link(0);
        // The first character is the status to store; the rest is the expected "code name". "1 4
        // Paused" means a link stored as downloading with no live thread is reported as paused,
        // and status 0 has an empty name.
        for (String c : new String[]{"0 0 ", "1 4 Paused", "2 2 Download finished", "5 5 Network error"}) {
            MovieLink.changeDownloadStatus(app(), 11, c.charAt(0) - '0', -1);
            DownloadStatus s = DownloadTask.getDownloadStatus(app(), 11);
            assertEquals(c.substring(2), s.statusCode + " " + s.statusName);
        }
    }
}
