package com.tv.free.canales.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.bridador.free.R;
import com.google.gson.Gson;
import com.tv.free.canales.AppTestBase;
import com.tv.free.canales.model.User;
import com.tv.free.canales.util.Api;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStreamReader;

/** Users signed up on the stand-in server through the app's Api, and small UI steps. */
public abstract class ProfileTestBase extends AppTestBase {

    protected static User signUp(String name) {
        String email = name + System.nanoTime() + "@profile.example";
        return new Gson().fromJson(new InputStreamReader(Api.getUser(app(), name, email, "email", email, "gcm-" + name)), User.class);
    }

    /** Signs up and stores the user as the signed-in one, as LoginActivity does. */
    protected static User signIn(String name) {
        User u = signUp(name);
        ProfileFragment.saveUser(app(), u, false);
        return u;
    }

    protected static User remote(String id, String viewer) {
        return Api.getUserById(app(), id, viewer).user;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String started() {
        return nextStarted().getComponent().getClassName();
    }

    protected static void assertOpensProfile(String id) {
        Intent next = nextStarted();
        assertEquals(PublicProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("user_id"));
    }

    protected static ListView loaded(View list) {
        waitFor(() -> ((ListView) list).getAdapter() != null);
        return (ListView) list;
    }

    protected static String title(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString();
    }

    /** Types into the latest dialog's input and presses its positive button. */
    protected static void answer(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) {
            ((EditText) shadowOf(d).getView()).setText(text);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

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
