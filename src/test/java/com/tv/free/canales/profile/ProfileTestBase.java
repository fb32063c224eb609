/*
 * Shared helpers for the profile screen tests: users read from the server, screens that are kept
 * until the test ends, lists waited on until loaded, and small click steps. Activities started
 * with open() go into one static list. The @After method first runs queued work and then destroys
 * them, so their subscriptions and callbacks never outlive a test. loaded(), title() and the
 * profile-intent check are what the subclasses use to read lists and check navigation.
 */
package com.tv.free.canales.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.bridador.free.R;
import com.tv.free.canales.AppTestBase;
import com.tv.free.canales.model.User;
import com.tv.free.canales.util.Api;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Profile screens: users on the stand-in server, their lists, and small UI steps. */
public abstract class ProfileTestBase extends AppTestBase {

    /**
     * Static and shared by every subclass. It is emptied after each test, so no controller is
     * carried over into the next one.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** Starts the activity; it is destroyed after the test (screens stay EventBus subscribers until then). */
    protected static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup() takes the activity through create, start, resume and visible, so its first load
        // has begun when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(c, i).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Runs what the screens left queued, then destroys them. */
    @After
    public void closeScreens() {
        // A condition that is already true makes waitFor only run the queued work once. That lets
        // pending callbacks end while their screens still exist.
        waitFor(() -> true);
        for (ActivityController<?> c : opened)
            c.destroy();
        opened.clear();
    }

    /**
     * The returned user is as seen by viewer, so flags such as following refer to that viewer; ""
     * asks as no one in particular.
     */
    protected static User remote(String id, String viewer) {
        return Api.getUserById(app(), id, viewer).user;
    }

    protected static void assertOpensProfile(String id) {
        Intent next = nextStarted();
        assertEquals(PublicProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("user_id"));
    }

    /** The activity's list once its first load has set an adapter, with its rows laid out. */
    protected static ListView loaded(Activity a) {
        // Every screen that uses this helper must keep its list under R.id.grid.
        final ListView list = (ListView) a.findViewById(R.id.grid);
        waitFor(() -> list.getAdapter() != null);
        // Lays the rows out, so getChildAt(row) returns a view and not null.
        shadowOf(list).populateItems();
        return list;
    }

    protected static String title(ListView list, int i) {
        // Builds a new row for position i from the adapter, so the row does not need to be on
        // screen.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Walks the tree depth first and clicks every TextView with exactly this text, not only the
     * first. idle() runs after every call, including each step of the recursion.
     */
    protected static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
        idle();
    }
}
