/*
 * Stores movies, links, actors, categories and favourites in the database and reads them back.
 * sample() is shared with DownloadTaskTest. It gives movie m1 two links, 11 (tumi, film1) and 12
 * (vdmg, film2), and gives m2 no links. The tests then trace how the getters order links, what
 * they return for missing rows, and how link status updates feed the downloads list.
 */
package com.talleza.lib.videoproviders.model;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.talleza.lib.videoproviders.MovieLink;
import com.tv.free.canales.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MovieCatalogueTest extends AppTestBase {

    public static Movies sample() {
        // Gson's lenient parsing accepts the unquoted names and values in this JSON.
        return new Gson().fromJson("{movies:[{id:m1,name:'Duro de matar',staff:'Ana Ruiz, Luis Gil, Nadie',rating:4,actors:[{id:1,name:'Ana Ruiz'},"
                + "{id:2,name:'Luis Gil'}],links:[{id:11,movie_id:m1,url:film1,lang:es,title:HD,platform:tumi},"
                + "{id:12,movie_id:m1,url:film2,lang:en,title:SD,platform:vdmg}]},{id:m2,name:'Sin enlaces',links:[]}]}", Movies.class);
    }

    @Test
    public void moviesLinksActorsAndFavouritesAreStoredAndReadBack() {
        sample().setOnDatabase(app());
        Movie m = Movie.getMovie(app(), "m1", false);
        // With false the links come back with 12 first; the call below with true puts 11 first.
        assertEquals("Duro de matar 4 12 vdmg 11", m.name + " " + m.rating + " " + m.links.get(0).id + " " + m.links.get(0).platform + " " + m.links.get(1).id);
        assertEquals(11, Movie.getMovie(app(), "m1", true).links.get(0).id);
        assertEquals("Ana Ruiz Luis Gil", m.actors.get(0).name + " " + m.actors.get(1).name);
        assertEquals(2, Actor.getActor(app(), "Luis Gil").id);
        // A movie stored with an empty link list reads back with null links, not an empty list.
        assertNull(Movie.getMovie(app(), "m2", true).links);
        // An unknown id gives a Movie with an empty id rather than null.
        assertEquals("", Movie.getMovie(app(), "none", true).id);

        assertFalse(Movie.isFavorite(app(), "m1"));
        Movie.setFavorite(app(), "m1", "1");
        assertTrue(Movie.isFavorite(app(), "m1"));
        List<Movie> favs = Movie.getFavorites(app());
        // Favouriting the movie also marks its links, so link 12 reads favorite "1".
        assertEquals("1 m1 1", favs.size() + " " + favs.get(0).id + " " + favs.get(0).links.get(1).favorite);
        Movie.setFavorite(app(), "m1", "0");
        assertEquals(0, Movie.getFavorites(app()).size());
    }

    @Test
    public void aMovieWithoutLinksLeavesTheNextMoviesLinks() {
        // m0 has no links key at all. Storing it first must not drop or misassign m1's link 11.
        Movies ms = new Gson().fromJson("{movies:[{id:m0,name:Sin},{id:m1,name:Con,links:[{id:11,movie_id:m1,url:film1,platform:tumi}]}]}", Movies.class);
        ms.setOnDatabase(app());
        assertEquals(11, Movie.getMovie(app(), "m1", true).links.get(0).id);
    }

    @Test
    public void categoriesFollowTheTwoFixedEntriesAndAreRefreshed() {
        for (String c : new String[]{"c1 Terror es", "c2 Accion es", "c1 Suspense en"}) {
            Category cat = new Category();
            String[] f = c.split(" ");
            cat.id = f[0];
            cat.name = f[1];
            cat.lang = f[2];
            // c1 is stored twice. The second save replaces its name and language, and the expected
            // order puts it after c2.
            cat.setOnDatabase(app());
        }
        List<String> names = new ArrayList<String>();
        for (Category c : Category.getCategories(app(), "Novedades", "Lo mas visto"))
            names.add(c.id + ":" + c.name + ":" + c.lang);
        // The two passed names come first, with ids Novedades and MasVisto and no language, ahead
        // of the stored categories.
        assertEquals("[Novedades:Novedades:, MasVisto:Lo mas visto:, c2:Accion:es, c1:Suspense:en]", names.toString());
    }

    @Test
    public void linkUpdatesAndTheDownloadsList() {
        sample().setOnDatabase(app());
        MovieLink.changeLinkPath(app(), 11, "/sdcard/movies_download/a.mp4");
        MovieLink.changeDownloadProgress(app(), 11, 40);
        MovieLink.changeDownloadStatus(app(), 11, 4, 5000);
        Movie.changeDownloadStatus(app(), "m1", 4);
        MovieLink l = MovieLink.getLink(app(), 11);
        assertEquals("/sdcard/movies_download/a.mp4 40 4 5000", l.file_path + " " + l.download_progress + " " + l.download_status + " " + l.file_size);

        List<Movie> downloads = Movie.getDownloads(app());
        assertEquals(1, downloads.size());
        Movie d = downloads.get(0);
        // extra_name joins the link title and language, and category_name joins the platform name
        // and MIME type.
        assertEquals("HD es, tumi.tv (video/mp4), Paused", d.extra_name + ", " + d.category_name + ", " + d.mDownloadStatus.statusName);
        // a finished download whose file is under 1 MB is dropped and its link reset
        MovieLink.changeDownloadStatus(app(), 11, 2, -1);
        assertEquals(0, Movie.getDownloads(app()).size());
        assertEquals(0, MovieLink.getLink(app(), 11).download_status);
    }
}
