/*
 * Tests of ChatActivity and of ConversationsListActivity. A message shows at once in the sender's
 * list. It then comes back from the server, appears in the other user's conversation list and
 * chat, and is aligned right for the sender and left for the receiver. Each test signs two users
 * in one after the other, so the second one is the local user, and opens a chat with the first.
 * The screens come from the base class's open() and loaded(), which wait for the first adapter and
 * lay out its rows.
 */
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
import com.tv.free.canales.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ChatActivityTest extends ProfileTestBase {

    /**
     * Text is set before the click, so the send button reads whatever the field holds at that
     * moment.
     */
    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.message_to_send)).setText(text);
        chat.findViewById(R.id.sendButton).performClick();
    }

    /**
     * Reads the gravity of the message text inside a row that is already laid out, so call
     * populateItems() first or getChildAt returns null.
     */
    private static int gravity(ListView list, int row) {
        return ((LinearLayout.LayoutParams) list.getChildAt(row).findViewById(R.id.message_text).getLayoutParams()).gravity;
    }

    @Test
    public void messageSentByOneUserReachesTheOthersListAndChat() {
        User bea = signIn("Bea");
        signIn("Ana");
        // The partner is passed as the User in JSON under "profile". The signed-in user is Ana,
        // because she signed in last.
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("profile", new Gson().toJson(bea)));
        final ListView list = loaded(chat);
        send(chat, "hola");
        // The sent message is already in the list before any server reply.
        assertEquals(1, list.getAdapter().getCount());
        final ListAdapter shownAtOnce = list.getAdapter();
        // The adapter is replaced once the reload from the server finishes. Comparing object
        // identity is what detects that.
        waitFor(() -> list.getAdapter() != shownAtOnce);
        shadowOf(list).populateItems();
        // RIGHT marks a message sent by the local user.
        assertEquals(Gravity.RIGHT, gravity(list, 0));

        // Makes Bea the local user, so the conversation list is loaded from her side.
        ProfileFragment.saveUser(app(), bea, false);
        ListView rows = loaded(open(ConversationsListActivity.class, null));
        View row = rows.getChildAt(0);
        assertEquals("Ana", ((TextView) row.findViewById(R.id.username)).getText().toString());
        assertEquals("hola", ((TextView) row.findViewById(R.id.message)).getText().toString());
        rows.performItemClick(row, 0, 0);
        // The chat starts from the intent the row click produced, so its extras come from the
        // conversation list.
        ListView other = loaded(open(ChatActivity.class, nextStarted()));
        assertEquals("hola", ((TextView) other.getChildAt(0).findViewById(R.id.message_text)).getText().toString());
        // Seen from Bea's side, Ana's message is aligned LEFT.
        assertEquals(Gravity.LEFT, gravity(other, 0));
    }

    @Test
    public void messageSentBeforeTheFirstLoadIsShownAfterIt() {
        User dan = signIn("Dan");
        signIn("Eva");
        // Built by hand instead of with open(), so the test can stop before resume. That is also
        // why it destroys the activity itself at the end.
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("profile", new Gson().toJson(dan))).create().start();
        send(c.get(), "hola"); // the first load starts on resume
        ListView list = loaded(c.resume().visible().get());
        // The message sent before resume is still in the list after the first load has replaced
        // the adapter.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // This controller is not in the base class's list, so closeScreens() would not destroy it.
        c.pause().stop().destroy();
    }

    @Test
    public void emptyMessageIsNotSentAndAFailedSendShowsAnError() {
        signIn("Cai");
        User nobody = new User();
        // No such user exists on the server, so sending to this id fails.
        nobody.id = "999999";
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("profile", new Gson().toJson(nobody)));
        ListView list = loaded(chat);
        send(chat, "");
        // Empty text adds nothing to the list.
        assertEquals(0, list.getAdapter().getCount());
        send(chat, "hi");
        // The message shows locally before the send fails, and the failure only brings a toast.
        assertEquals(1, list.getAdapter().getCount());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("error", ShadowToast.getTextOfLatestToast());
    }
}
