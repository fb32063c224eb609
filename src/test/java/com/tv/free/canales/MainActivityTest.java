/*
 * Exercises MainActivity's channel browsing against the stub catalogue. Besides the drawer, it
 * covers category passwords and messages, the grid setting, search, favourites kept in step with
 * the server, the row adapter, the country filter, user streams with their options dialog, the
 * toolbar menu and Back. The @Before method stores categories and channels and keeps them in
 * fields, so expected lists come from the same data the screen reads. main, select and back all
 * end with loaded(), which waits for the loading view to be GONE, so assertions after them see a
 * finished list. shown reads ids from the grid's adapter, so it also covers rows that are not laid
 * out.
 */
package com.tv.free.canales;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridador.free.R;
import com.tv.free.canales.adapter.ChannelsListAdapter;
import com.tv.free.canales.model.Categories;
import com.tv.free.canales.model.Category;
import com.tv.free.canales.model.Channel;
import com.tv.free.canales.model.Channels;
import com.tv.free.canales.model.User;
import com.tv.free.canales.util.ApiCalls;
import com.tv.free.canales.util.Network;
import com.tv.free.canales.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MainActivityTest extends AppTestBase {
    private User user;
    private List<Category> categories;
    private List<Channel> catalogue;

    @Before
    public void signedInWithCatalogue() {
        user = signIn("Ana");
        Util.writeSharedPreference(app(), "isLogin", true);
        Categories cats = ApiCalls.getCategories(app());
        cats.setOnDatabase(app());
        categories = cats.categories;
        Channels chans = ApiCalls.getChannels(app());
        chans.setOnDatabase(app());
        catalogue = chans.channels;
    }

    /**
     * Builds the activity through its start-up and returns only once its first list has finished
     * loading.
     */
    private static MainActivity main() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        loaded(m);
        return m;
    }

    private static void loaded(MainActivity m) {
        // Pending main-looper work runs first; the wait then holds until the loading indicator is
        // GONE.
        idle();
        waitFor(() -> m.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    /**
     * Labels are compared with equals against the drawer's item objects, and only the first match
     * is clicked; the test fails when no entry carries the label.
     */
    private static void select(MainActivity m, String label) {
        ListView drawer = (ListView) m.findViewById(R.id.menu_list);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (label.equals(drawer.getItemAtPosition(i))) {
                shadowOf(drawer).performItemClick(i);
                loaded(m);
                return;
            }
        }
        fail("no drawer entry " + label);
    }

    private static List<String> shown(MainActivity m) {
        GridView grid = (GridView) m.findViewById(R.id.list);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ids.add(((Channel) grid.getAdapter().getItem(i)).id);
        }
        return ids;
    }

    /**
     * Expected ids in catalogue order for one category name; a null country accepts every country.
     */
    private List<String> idsOf(String category, String country) {
        return ids(catalogue.stream().filter(c -> c.category.equals(category)
                && (country == null || c.country.equals(country))));
    }

    private static List<String> ids(Stream<Channel> channels) {
        return channels.map(c -> c.id).collect(Collectors.toList());
    }

    /**
     * Returns the first category with this xxx, hidden set to 0, and a message present or absent
     * as withMessage asks; an AssertionError makes missing stub data fail the test plainly.
     */
    private Category category(int xxx, boolean withMessage) {
        for (Category c : categories) {
            if (c.xxx == xxx && c.hidden == 0 && withMessage != c.message.isEmpty()) {
                return c;
            }
        }
        throw new AssertionError("catalogue has no such category");
    }

    /**
     * The grid keeps child views only for visible rows, so the child index is the adapter position
     * minus the first visible position; the 50 ms idle lets layout catch up first.
     */
    private static View row(MainActivity m, String id) {
        GridView grid = (GridView) m.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return grid.getChildAt(shown(m).indexOf(id) - grid.getFirstVisiblePosition());
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Menu menu(MainActivity m) {
        // The search item's view sits inside the ActionMenuView, whose menu also holds the other
        // toolbar items.
        return ((ActionMenuView) m.findViewById(R.id.action_search).getParent()).getMenu();
    }

    private static String title(MainActivity m) {
        return m.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void drawerListsEntriesAndCategoryChannels() {
        MainActivity m = main();
        ListView drawer = (ListView) m.findViewById(R.id.menu_list);
        List<Object> labels = new ArrayList<Object>();
        for (int i = 0; i < drawer.getCount(); i++) {
            labels.add(drawer.getItemAtPosition(i));
        }
        // The first drawer label equals the title, so the screen opens on the drawer's first
        // entry.
        assertEquals(title(m), labels.get(0));
        for (int s : new int[]{R.string.favorites, R.string.my_streams, R.string.my_videos, R.string.last_added}) {
            assertTrue(labels.contains(m.getString(s)));
        }
        for (Category c : categories) {
            // A category shows in the drawer exactly when its xxx and hidden are both 0; the name
            // serves as the assertion message.
            assertEquals(c.name, c.xxx == 0 && c.hidden == 0, labels.contains(c.name));
        }
        Category cat = category(0, false);
        select(m, cat.name);
        assertEquals(cat.name, title(m));
        assertEquals(idsOf(cat.name, null), shown(m));

        select(m, m.getString(R.string.last_added));
        // The last-added entry lists the get_news channels in the server's order.
        assertEquals(ids(ApiCalls.getNews(app()).channels.stream()), shown(m));
    }

    @Test
    public void adultCategoryAsksForThePassword() {
        Util.writeSharedPreference(app(), "adults", true);
        Util.writeSharedPreference(app(), "adults_password", "1234");
        MainActivity m = main();
        Category adult = category(1, false);
        // A wrong password is tried first, then the right one: after the wrong one the title does
        // not change to the category, and after the right one it does.
        for (String typed : new String[]{"4321", "1234"}) {
            select(m, adult.name);
            assertEquals(m.getString(R.string.get_xxx_pasword), shadowOf(dialog()).getTitle().toString());
            answer(typed);
            loaded(m);
            assertEquals(typed.equals("1234"), title(m).equals(adult.name));
        }
        assertEquals(idsOf(adult.name, null), shown(m));
    }

    @Test
    public void categoryMessageShowsAtMostFiveTimes() {
        MainActivity m = main();
        Category cat = category(0, true);
        // If the screen opened on this category, that first showing already counts. Six further
        // selections could add six more, but the total must be exactly 5, so the message stops
        // after its fifth showing.
        int times = title(m).equals(cat.name) ? 1 : 0;
        for (int i = 0; i < 6; i++) {
            select(m, cat.name);
            TextView message = (TextView) m.findViewById(R.id.user_message);
            if (message.getVisibility() == View.VISIBLE) {
                times++;
                assertEquals(cat.message.trim(), message.getText().toString());
            }
        }
        assertEquals(5, times);
    }

    @Test
    public void gridSettingAndEmptyListText() {
        Util.writeSharedPreference(app(), "show_as_grid", true);
        MainActivity m = main();
        select(m, m.getString(R.string.favorites));
        // The grid setting gives two columns, and favourites start empty, so the empty-list text
        // is visible.
        assertEquals(2, ((GridView) m.findViewById(R.id.list)).getNumColumns());
        TextView empty = (TextView) m.findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(m.getString(R.string.text_no_item), empty.getText().toString());
    }

    @Test
    public void searchListsMatchingNamesAndCollapseReturns() {
        MainActivity m = main();
        String before = title(m);
        // The query is the first four letters of a name in lower case. It is typed in upper case,
        // so matching ignores case, and the title shows the lower-case form.
        String query = catalogue.get(0).name.substring(0, 4).toLowerCase();
        MenuItem search = menu(m).findItem(R.id.action_search);
        m.findViewById(R.id.action_search).performClick();
        ((SearchView) search.getActionView()).setQuery(query.toUpperCase(), false);
        loaded(m);
        assertEquals(ids(catalogue.stream().filter(c -> c.name.toLowerCase().contains(query))), shown(m));
        assertEquals(query, title(m));
        // Collapsing the search restores the title shown before it.
        search.collapseActionView();
        loaded(m);
        assertEquals(before, title(m));
    }

    /**
     * The raw get_user_favorites answer; callers look for the id in quotes, so that "1" does not
     * also match "12".
     */
    private String serverFavourites() {
        return Network.convertStreamToString(Network.Get(
                "http://tvapi.example/admin/api.php?method=get_user_favorites&user_id=" + user.id, null));
    }

    @Test
    public void starTogglesFavouriteLocallyAndOnServer() {
        MainActivity m = main();
        Channel c = catalogue.get(0);
        select(m, c.category);
        // The star updates the local table at once, as the next line checks without waiting, and
        // the server afterwards, which is polled.
        row(m, c.id).findViewById(R.id.star).performClick();
        assertEquals(1, Channels.getChannelById(app(), c.id).favorite);
        waitFor(() -> serverFavourites().contains("\"" + c.id + "\""));
        select(m, m.getString(R.string.favorites));
        assertEquals(List.of(c.id), shown(m));
        row(m, c.id).findViewById(R.id.star).performClick();
        assertEquals(0, Channels.getChannelById(app(), c.id).favorite);
        waitFor(() -> !serverFavourites().contains("\"" + c.id + "\""));
    }

    @Test
    public void recycledRowShowsTheStarAndOnlyAStreamLogoOpensOptions() {
        MainActivity m = main();
        // Hand-built channels: a local video, a stream with is_stream 1, and a catalogue channel.
        Channel video = new Channel(), stream = new Channel();
        video.id = "1-local";
        video.isLocalVideo = true;
        stream.id = "s";
        stream.is_stream = 1;
        List<Channel> logoClicks = new ArrayList<Channel>();
        ChannelsListAdapter adapter = new ChannelsListAdapter(m);
        adapter.setData(new ArrayList<Channel>(List.of(video, stream, catalogue.get(0))));
        adapter.setOnAdapterItemClickListener(logoClicks::add);
        GridView grid = (GridView) m.findViewById(R.id.list);
        // One row view is rebound to different positions, as a recycling list does, to check that
        // binding resets what the previous item left. After the local video, the catalogue channel
        // shows its star again. After the stream, a logo click on the catalogue channel is no
        // longer reported, so only the stream is recorded.
        View row = adapter.getView(0, null, grid);
        adapter.getView(2, row, grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.star).getVisibility());
        adapter.getView(1, row, grid);
        row.findViewById(R.id.image).performClick();
        adapter.getView(2, row, grid);
        row.findViewById(R.id.image).performClick();
        assertEquals(List.of(stream), logoClicks);
    }

    /** Ticks or unticks the country in FilterActivity and leaves it with OK. */
    private static ActivityController<FilterActivity> tickCountry(String country) {
        ActivityController<FilterActivity> filter = Robolectric.buildActivity(FilterActivity.class).setup();
        ListView countries = (ListView) filter.get().findViewById(R.id.list);
        // The country list loads in the background; the 50 ms idle then lays the rows out so
        // getChildAt(i) matches position i.
        waitFor(() -> countries.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItemAtPosition(i).equals(country)) {
                View row = countries.getChildAt(i);
                // The expected state is the opposite of the box's state before the click.
                boolean ticked = !((CheckBox) row.findViewById(R.id.country)).isChecked();
                row.findViewById(R.id.country).performClick();
                // the row is bound again, as when it scrolls away and back
                countries.getAdapter().getView(i, row, countries);
                assertEquals(ticked, ((CheckBox) row.findViewById(R.id.country)).isChecked());
            }
        }
        // OK finishes the filter screen; the rest of its lifecycle is left to the caller.
        shadowOf(filter.get()).clickMenuItem(R.id.action_ok);
        assertTrue(filter.get().isFinishing());
        return filter;
    }

    @Test
    public void countryFilterRestrictsListsButNotFavourites() {
        Channel c = catalogue.get(0);
        // A channel of the same category from another country is marked favourite, so the test can
        // show that favourites ignore the filter.
        Channel other = catalogue.stream()
                .filter(o -> o.category.equals(c.category) && !o.country.equals(c.country)).findFirst().get();
        Channels.changeFavoriteStatus(app(), other.id, 1);
        // Pausing and stopping the finished filter screen makes it start MainActivity again, and
        // the screen is rebuilt from that intent.
        tickCountry(c.country).pause().stop();
        Intent restart = nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity m = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        select(m, c.category);
        assertEquals(idsOf(c.category, c.country), shown(m));
        select(m, m.getString(R.string.favorites));
        assertEquals(List.of(other.id), shown(m));

        // Ticking the same country again removes it, and the category lists all of its countries
        // once more.
        tickCountry(c.country);
        select(m, c.category);
        assertEquals(idsOf(c.category, null), shown(m));
    }

    /**
     * Fills both fields and presses the positive button; the dialog is returned so callers can
     * check that it stayed open on an error.
     */
    private static AlertDialog streamDialog(String name, String url) {
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.stream_name)).setText(name);
        ((EditText) d.findViewById(R.id.stream_url)).setText(url);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return d;
    }

    /** Adds a stream through the drawer's dialog and opens its options from the streams list. */
    private static void addStreamAndOpenOptions(MainActivity m, String name, String url) {
        select(m, m.getString(R.string.my_streams));
        m.findViewById(R.id.add_stream).performClick();
        streamDialog(name, url);
        // Waits for exactly one row, so callers must start with no streams stored.
        waitFor(() -> shown(m).size() == 1);
        row(m, shown(m).get(0)).findViewById(R.id.image).performClick();
    }

    @Test
    public void addStreamShowsTheEmptyFieldsError() {
        MainActivity m = main();
        select(m, m.getString(R.string.my_streams));
        m.findViewById(R.id.add_stream).performClick();
        // An empty name keeps the dialog open with an error on the name only; the URL field gets
        // no error.
        AlertDialog d = streamDialog("", "http://media.example/stream/mine.mp4");
        assertTrue(d.isShowing());
        assertEquals(m.getString(R.string.stream_dialog_name_error),
                ((EditText) d.findViewById(R.id.stream_name)).getError().toString());
        assertNull(((EditText) d.findViewById(R.id.stream_url)).getError());
        streamDialog("Mine", "http://media.example/stream/mine.mp4");
        assertFalse(d.isShowing());
        waitFor(() -> shown(m).size() == 1);
        assertEquals("Mine", Channels.getChannels(app(), "streams", "").channels.get(0).name);
    }

    @Test
    public void streamOptionsInfoEditPlayDelete() {
        MainActivity m = main();
        addStreamAndOpenOptions(m, "Mine", "http://media.example/stream/mine.mp4");
        String id = shown(m).get(0);
        AlertDialog options = dialog();

        options.findViewById(R.id.button_info).performClick();
        // The info dialog prefixes the name with "Title: ".
        assertEquals("Title: Mine", ((TextView) dialog().findViewById(R.id.stream_name)).getText().toString());

        options.findViewById(R.id.button_edit).performClick();
        // An empty URL gets its own error; the same dialog is then filled and confirmed again.
        AlertDialog edit = streamDialog("Mine 2", "");
        assertEquals(m.getString(R.string.stream_dialog_url_error),
                ((EditText) edit.findViewById(R.id.stream_url)).getError().toString());
        ((EditText) edit.findViewById(R.id.stream_url)).setText("http://media.example/stream/two.mp4");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving also closes the options dialog.
        waitFor(() -> !options.isShowing());
        Channel saved = Channels.getChannelById(app(), id);
        assertEquals("Mine 2", saved.name);
        assertEquals("http://media.example/stream/two.mp4", saved.data);

        // Each further action starts from a fresh options dialog opened through the stream's logo.
        row(m, id).findViewById(R.id.image).performClick();
        dialog().findViewById(R.id.button_play).performClick();
        Intent play = nextStarted();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(saved.data, play.getStringExtra("video_url"));

        row(m, id).findViewById(R.id.image).performClick();
        dialog().findViewById(R.id.button_delete).performClick();
        answer(null);
        waitFor(() -> shown(m).isEmpty());
        // After deletion, a lookup by the old id returns a channel whose id is empty.
        assertEquals("", Channels.getChannelById(app(), id).id);
    }

    private static Intent clickMenu(MainActivity m, int id) {
        // Runs the item's handler directly and returns the next started activity, or null when the
        // item starts none.
        menu(m).performIdentifierAction(id, 0);
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void mainMenuItems() {
        MainActivity m = main();
        String first = title(m);
        // Both items are hidden at first; they become visible on a later, granted screen.
        assertFalse(menu(m).findItem(R.id.action_filter).isVisible());
        assertFalse(menu(m).findItem(R.id.menu_help).isVisible());

        Intent share = clickMenu(m, R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(m.getPackageName()));

        String about = "http://tvlistings.example/admin/about/about_" + m.getString(R.string.lang) + ".php";
        Intent browser = clickMenu(m, R.id.menu_about);
        assertEquals(WebViewActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(about, browser.getStringExtra("url"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, browser).setup().get();
        ViewGroup content = (ViewGroup) web.findViewById(android.R.id.content);
        // The WebView is the content view's first child, and it loads the same about URL.
        assertEquals(about, shadowOf((android.webkit.WebView) content.getChildAt(0)).getLastLoadedUrl());
        assertEquals(m.getString(R.string.legal_url), clickMenu(m, R.id.menu_legal).getStringExtra("url"));
        assertEquals(m.getString(R.string.facebook_url), clickMenu(m, R.id.menu_fb).getDataString());
        assertEquals(m.getString(R.string.twitter_url), clickMenu(m, R.id.menu_twitter).getDataString());

        clickMenu(m, R.id.menu_rate_app);
        assertNotNull(dialog().findViewById(R.id.rateButton));

        DrawerLayout drawers = (DrawerLayout) m.findViewById(R.id.drawer_layout);
        // The profile item toggles the profile drawer; after it closes, the list is back on the
        // first entry.
        clickMenu(m, R.id.profile);
        assertTrue(drawers.isDrawerOpen(m.findViewById(R.id.profile_drawer)));
        clickMenu(m, R.id.profile);
        assertFalse(drawers.isDrawerOpen(m.findViewById(R.id.profile_drawer)));
        loaded(m);
        assertEquals(first, title(m));

        addStreamAndOpenOptions(m, "Code", "http://media.example/stream/code.mp4");
        dialog().findViewById(R.id.button_edit).performClick();
        // Saving the stream with this URL starts a new MainActivity, on which the help item is
        // visible and the filter item opens FilterActivity.
        streamDialog("Code", "streamcode.example");
        MainActivity granted = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        assertTrue(menu(granted).findItem(R.id.menu_help).isVisible());
        assertEquals(FilterActivity.class.getName(), clickMenu(granted, R.id.action_filter).getComponent().getClassName());
    }

    private static void back(MainActivity m) {
        // Only the key-down event is sent, and that alone triggers the Back handling.
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        loaded(m);
    }

    @Test
    public void backClosesDrawerThenReturnsToFirstEntryThenLeaves() {
        MainActivity m = main();
        String first = title(m);
        DrawerLayout drawers = (DrawerLayout) m.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, so its state changes at once.
        drawers.openDrawer(m.findViewById(R.id.navigation_drawer), false);
        back(m);
        assertFalse(drawers.isDrawerOpen(m.findViewById(R.id.navigation_drawer)));
        assertFalse(m.isFinishing());
        select(m, m.getString(R.string.my_streams));
        // Back first returns from another entry to the first one, and only Back on the first entry
        // finishes the activity.
        back(m);
        assertEquals(first, title(m));
        assertFalse(m.isFinishing());
        back(m);
        assertTrue(m.isFinishing());
    }
}
