package com.tv.free.canales.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridador.free.R;
import com.google.gson.Gson;
import com.tv.free.canales.AppTestBase;
import com.tv.free.canales.model.User;
import com.tv.free.canales.util.Api;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ChatActivityTest extends AppTestBase {

    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** Registers the user on the server and keeps it as the signed-in user, as LoginActivity does. */
    public static User signIn(String name, String email) throws Exception {
        User u = new Gson().fromJson(new InputStreamReader(Api.getUser(app(), name, email, "email", email, "g")), User.class);
        ProfileFragment.saveUser(app(), u, false);
        return u;
    }

    public static <T extends Activity> T open(Class<T> c, Intent i) {
        ActivityController<T> controller = Robolectric.buildActivity(c, i).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The activity's list once its first load has set an adapter, with its rows laid out. */
    public static ListView loaded(Activity a) {
        final ListView list = (ListView) a.findViewById(R.id.grid);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        return list;
    }

    @After
    public void closeScreens() {
        closeAll();
    }

    /** Runs what the screens left queued, then destroys them (they stay EventBus subscribers until then). */
    public static void closeAll() {
        waitFor(() -> true);
        for (ActivityController<?> c : opened)
            c.destroy();
        opened.clear();
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.message_to_send)).setText(text);
        chat.findViewById(R.id.sendButton).performClick();
    }

    private static int gravity(ListView list, int row) {
        return ((LinearLayout.LayoutParams) list.getChildAt(row).findViewById(R.id.message_text).getLayoutParams()).gravity;
    }

    @Test
    public void messageSentByOneUserReachesTheOthersListAndChat() throws Exception {
        User bea = signIn("Bea", "chat-bea@x.example");
        signIn("Ana", "chat-ana@x.example");
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("profile", new Gson().toJson(bea)));
        final ListView list = loaded(chat);
        send(chat, "hola");
        assertEquals(1, list.getAdapter().getCount());
        final ListAdapter shownAtOnce = list.getAdapter();
        waitFor(() -> list.getAdapter() != shownAtOnce);
        shadowOf(list).populateItems();
        assertEquals(Gravity.RIGHT, gravity(list, 0));

        ProfileFragment.saveUser(app(), bea, false);
        ListView rows = loaded(open(ConversationsListActivity.class, null));
        View row = rows.getChildAt(0);
        assertEquals("Ana", ((TextView) row.findViewById(R.id.username)).getText().toString());
        assertEquals("hola", ((TextView) row.findViewById(R.id.message)).getText().toString());
        rows.performItemClick(row, 0, 0);
        ListView other = loaded(open(ChatActivity.class, nextStarted()));
        assertEquals("hola", ((TextView) other.getChildAt(0).findViewById(R.id.message_text)).getText().toString());
        assertEquals(Gravity.LEFT, gravity(other, 0));
    }

    @Test
    public void emptyMessageIsNotSentAndAFailedSendShowsAnError() throws Exception {
        signIn("Cai", "chat-cai@x.example");
        User nobody = new User();
        nobody.id = "999999";
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("profile", new Gson().toJson(nobody)));
        ListView list = loaded(chat);
        send(chat, "");
        assertEquals(0, list.getAdapter().getCount());
        send(chat, "hi");
        assertEquals(1, list.getAdapter().getCount());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("error", ShadowToast.getTextOfLatestToast());
    }
}
