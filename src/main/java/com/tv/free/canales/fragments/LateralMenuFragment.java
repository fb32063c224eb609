/*
 * Builds the left drawer's entries from the stored categories plus four fixed name-only entries.
 * It reports the chosen entry and drawer open and close events to the host activity, which must
 * implement NavigationDrawerCallbacks. The host calls setUp once the view exists; setUp wires the
 * ActionBarDrawerToggle to the DrawerLayout and selects the first entry. The add-stream button
 * opens a dialog whose save runs on a worker thread. That thread returns through a main-thread
 * Handler, which posts RefreshFragment and notifies the host.
 */
package com.tv.free.canales.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.bridador.free.R;
import com.tv.free.canales.events.RefreshFragment;
import com.tv.free.canales.model.Categories;
import com.tv.free.canales.model.Category;
import com.tv.free.canales.model.Channel;
import com.tv.free.canales.model.Channels;
import com.tv.free.canales.util.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Left drawer: the stored categories, then favourites, my streams, my videos and last added, plus the
 * "add stream" button. It also opens and closes both drawers of the host's DrawerLayout.
 */
public class LateralMenuFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Null from onDetach on, so every use below checks it first.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View leftDrawer, rightDrawer;
    private ListView mDrawerListView;
    /**
     * entries and labels are parallel lists. Index i of labels, which the ListView shows, belongs
     * to the Category at index i of entries, and selectItem hands that Category to the host.
     * addEntry is the only place that fills them, which keeps the two in step.
     */
    private ArrayList<Category> entries = new ArrayList<Category>();
    private ArrayList<String> labels = new ArrayList<String>();

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(Category category);

        void onDrawerOpen();

        void onDrawerClose();

        void onStreamAdded();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the callbacks fails here, at attach time, not later
            // on the first click.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the drawer toggle handle the action bar's home button
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lateral_menu, container, false);
        mDrawerListView = (ListView) v.findViewById(R.id.menu_list);
        mDrawerListView.setOnItemClickListener(this);
        v.findViewById(R.id.add_stream).setOnClickListener(this);

        // Entries are loaded before the adapter is built. The adapter shows the labels list
        // itself, so the positions it reports index directly into entries.
        loadEntries();
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, labels));
        return v;
    }

    private void addEntry(Category category, String label) {
        entries.add(category);
        labels.add(label);
    }

    /**
     * The fixed entries are Categories that carry only a name, and that name is all the host
     * receives for them.
     */
    private void addEntry(String name, String label) {
        Category category = new Category();
        category.name = name;
        addEntry(category, label);
    }

    private void loadEntries() {
        // Hidden categories are left out (by the reader); adult ones only while "adults" is on
        boolean adults = Util.readSharedPreference(getActivity(), "adults", false);
        // A category with xxx equal to 0 always passes; any other value passes only while "adults"
        // is true. For example, with three stored categories, one of them adult, and "adults" off,
        // the list shows the other two followed by the four fixed entries.
        for (Category category : Categories.getCategories(getActivity())) {
            if (category.xxx == 0 || adults) {
                addEntry(category, category.name);
            }
        }
        // The fixed entries come after the categories. Position 0 is therefore the first category
        // shown, or "favorites" when no category passes the filter.
        addEntry("favorites", getString(R.string.favorites));
        addEntry("streams", getString(R.string.my_streams));
        addEntry("local", getString(R.string.my_videos));
        // ChannelListFragment shows the news feed for the category named like this string
        addEntry(getString(R.string.last_added), getString(R.string.last_added));
    }

    /**
     * Called by the host once its layout is set; selects the first entry, as the host needs a
     * current category from the start.
     */
    public void setUp(int leftDrawerId, int rightDrawerId, DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
        // Both drawer views are looked up on the activity, so setUp has to run after the host has
        // set its content view.
        leftDrawer = getActivity().findViewById(leftDrawerId);
        rightDrawer = getActivity().findViewById(rightDrawerId);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.ui_drawer_open,
                R.string.ui_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (mCallbacks != null) {
                    mCallbacks.onDrawerOpen();
                }
                // The host's menu depends on whether the left drawer is open
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (mCallbacks != null) {
                    mCallbacks.onDrawerClose();
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        // setDrawerListener holds a single listener, so this toggle replaces any listener that was
        // set before.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted so that it runs after the current layout pass, when the toggle can
        // read the drawer's real open state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // selectItem uses mDrawerListView and entries, both set in onCreateView, so setUp must
        // come after the view has been created.
        selectItem(0);
    }

    private void selectItem(int position) {
        // Checking the row makes the activated_1 row layout draw it as the current choice.
        mDrawerListView.setItemChecked(position, true);
        if (mDrawerLayout != null) {
            // The drawer closes without animation, so it is already shut when the host handles the
            // selection.
            mDrawerLayout.closeDrawer(leftDrawer, false);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(entries.get(position));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectItem(position);
    }

    /**
     * This and isRightDrawerOpen return false before setUp, while no DrawerLayout is known.
     */
    public boolean isLeftDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(leftDrawer);
    }

    public boolean isRightDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(rightDrawer);
    }

    // Without the slide animation the drawer's state changes at once, when the host asks for it
    public void closeDrawer(View drawerView) {
        // Requires setUp to have run; until then mDrawerLayout is null. The same holds for
        // openDrawer.
        mDrawerLayout.closeDrawer(drawerView, false);
    }

    public void openDrawer(View drawerView) {
        mDrawerLayout.openDrawer(drawerView, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press to open or close the left drawer. Other items
        // go on to the default handling.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * "Add stream": the same dialog as ChannelListFragment's edit. The positive button's listener
     * is replaced after show(), so field errors keep the dialog open.
     */
    @Override
    public void onClick(View v) {
        final View layout = View.inflate(getActivity(), R.layout.dialog_add_stream, null);
        final EditText stream_name = (EditText) layout.findViewById(R.id.stream_name);
        final EditText stream_url = (EditText) layout.findViewById(R.id.stream_url);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setView(layout);
        // A null listener still creates the OK button, so getButton can find it after show().
        alertDialog.setPositiveButton(getString(R.string.ok), null);
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog d = alertDialog.create();
        d.show();

        // getButton returns the button only once the dialog has been shown, so this must follow
        // d.show(). A listener set this way does not dismiss the dialog, so d.cancel() is called
        // only after both fields pass.
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = stream_name.getText().toString();
                String url = stream_url.getText().toString();
                boolean error = false;
                // TextUtils.isEmpty checks only for null or zero length, and the text is not
                // trimmed, so a name or URL made only of spaces passes.
                if (TextUtils.isEmpty(name)) {
                    error = true;
                    stream_name.setError(getString(R.string.stream_dialog_name_error));
                }
                if (TextUtils.isEmpty(url)) {
                    error = true;
                    stream_url.setError(getString(R.string.stream_dialog_url_error));
                }
                if (!error) {
                    saveStream(name, url);
                    d.cancel();
                }
            }
        });
    }

    private void saveStream(final String name, final String url) {
        // The application context is kept because the worker thread may finish after the activity
        // is gone.
        final Context mContext = getActivity().getApplicationContext();
        // Created on the UI thread, since this runs from a click, so handleMessage also runs
        // there.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // RefreshFragment is posted even when the fragment has been detached; only the
                // host callback is guarded by the null check.
                EventBus.getDefault().post(new RefreshFragment());
                if (mCallbacks != null) {
                    mCallbacks.onStreamAdded();
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Channel chan = new Channel();
                // The id is "stream_" plus the current time in milliseconds, so two streams saved
                // in the same millisecond get the same id.
                chan.id = "stream_" + System.currentTimeMillis();
                chan.name = name;
                chan.data = url;
                // As in the edit dialog, the country of a stream is its URL's host
                chan.country = Uri.parse(url).getHost();
                // The category matches the name of the fixed "streams" entry built in loadEntries.
                chan.category = "streams";
                chan.is_stream = 1;

                Channels channels = new Channels();
                channels.channels = new ArrayList<Channel>();
                channels.channels.add(chan);
                // Storing runs on this worker thread. The Handler is messaged only after
                // setOnDatabase has returned.
                channels.setOnDatabase(mContext);
                mHandler.sendEmptyMessage(1);
            }
        }.start();
    }
}
