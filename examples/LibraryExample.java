/*
 * Example of the movie-link library (com.talleza.lib): stores a movie with two links, lists the
 * qualities of one, resolves it through the stand-in video site, downloads it (pausing once and
 * resuming), prints the download statuses and the downloads list. It needs an Android context, so it runs under
 * Robolectric as a JUnit class, with the stand-in server (stubs/server) as the JVM's http proxy:
 *
 *     mvn -q test -Dtest=LibraryExample
 */
import android.app.Activity;
import android.content.Context;

import com.talleza.lib.util.downloadmanager.DownloadStatus;
import com.talleza.lib.util.downloadmanager.DownloadTask;
import com.talleza.lib.videoproviders.MovieLink;
import com.talleza.lib.videoproviders.VideoProvider;
import com.talleza.lib.videoproviders.model.Movie;
import com.talleza.lib.videoproviders.model.Movies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.server.StubServer;

/**
 * Robolectric supplies the Android application context that the database and download code need,
 * so the example runs as an ordinary JUnit test.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // The "catalogue" system property overrides the catalogue file path given to the server.
        StubServer server = StubServer.start(System.getProperty("catalogue", "stubs/server/catalogue.json"), 0);
        StubServer.useAsProxy(server);

        Movies movies = new Movies();
        Movie movie = new Movie();
        movie.id = "m1";
        movie.name = "Duro de matar";
        // Link ids are fixed at 1 and 2. print always asks for the status of link 1, which is the
        // vk link downloaded below.
        movie.links = new ArrayList<MovieLink>(Arrays.asList(
                link(1, "vk", "http://vk.com/video_ext.php?oid=7&id=film1&hash=5e1f", "HD"), link(2, "tumi", "trailer3", "Trailer")));
        movies.movies.add(movie);
        movies.setOnDatabase(ctx);

        // Reading the movie back from the database means the links used below are the stored ones,
        // not the objects built above.
        movie = Movie.getMovie(ctx, "m1", true);
        MovieLink vk = movie.links.get(0);
        System.out.println(movie.name + ": " + movie.links.size() + " links");
        System.out.println(VideoProvider.getPlatformName(vk) + " qualities: " + VideoProvider.getMultipleQualityUrls(vk));
        System.out.println("resolved: " + VideoProvider.getMovieUrl(vk));

        // Two passes run over the same link. With pause true, the listener sets stopped on the
        // first progress callback, so that task ends early. The second pass, with pause false,
        // never sets stopped, and the download runs to its end.
        for (final boolean pause : new boolean[]{true, false}) {
            // A new DownloadTask is made for each pass, because a Java thread can be started only
            // once.
            final DownloadTask task = new DownloadTask(ctx, movie, vk, Activity.class, DownloadTask.getExternalDefaultDir());
            print("created");
            task.setOnProgressDownloadListener(new DownloadTask.onDownloadProgressListener() {
                public void onProgressChange(int linkId, int progress, double speed) {
                    print(progress + "% received");
                    task.stopped = pause;
                }

                public void update() {
                }
            });
            task.setName("movie_download_" + vk.id);
            task.start();
            // join blocks until the task's thread ends, so the status printed next is the one the
            // task left behind.
            task.join();
            print(pause ? "stopped" : "done, file " + task.filePath);
        }
        for (Movie m : Movie.getDownloads(ctx))
            System.out.println("downloads: " + m.name + " " + m.extra_name + ", " + m.mDownloadStatus.statusName + ", " + m.file_size + " MB");
        server.stop();
    }

    private void print(String when) {
        // Always asks for link id 1, the vk link, whichever pass is running.
        DownloadStatus s = DownloadTask.getDownloadStatus(ctx, 1);
        System.out.println("  " + when + ": status " + s.statusCode + " " + s.statusName + ", progress " + s.downloadProgress + "%");
    }

    /**
     * Every link gets movie_id "m1", tying it to the one movie stored above.
     */
    private static MovieLink link(int id, String platform, String url, String title) {
        MovieLink l = new MovieLink();
        l.id = id;
        l.movie_id = "m1";
        l.platform = platform;
        l.url = url;
        l.title = title;
        return l;
    }
}
