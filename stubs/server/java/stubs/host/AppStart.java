/*
 * Stand-in host (not a test) for the start command `mvn -q test -Dtest=AppStart`: runs the app under
 * Robolectric as the launcher starts it (stand-in server as http proxy, Play services present), builds
 * each activity the app starts and prints what each screen shows until the app waits for the user.
 * -Dname=.. -Demail=.. are typed into the sign-in form and submitted.
 */
package stubs.host;

import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bridador.free.R;
import com.tv.free.canales.LoginActivity;
import com.tv.free.canales.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Intents still to be built, taken from the front; settle calls addFirst on each intent it
     * drains, so the last one drained is built first, ahead of any intents that were already
     * waiting.
     */
    private final Deque<Intent> started = new ArrayDeque<>();
    /**
     * The number of toasts already printed, so that each print call lists only the toasts shown
     * since the previous call.
     */
    private int toasts;

    /** Before the test, while the JDK's TLS can still set itself up for the server's https tunnels. */
    @BeforeClass
    public static void startServer() {
        // The -Dcatalogue property can replace the default catalogue path.
        StubServer.useAsProxy(StubServer.start(System.getProperty("catalogue", "stubs/server/catalogue.json"), 0));
    }

    @Test
    public void start() throws Exception {
        // A package under the Play services name is installed in Robolectric's package manager, so
        // the app finds it installed.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(getApplication().getPackageManager()).installPackage(gms);
        started.add(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(getApplication(), SplashActivity.class));
        Activity a = null;
        String email = System.getProperty("email");
        // Each pass does one of three things: builds the next queued activity, submits the sign-in
        // form, or ends the run. It then settles and prints.
        while (true) {
            Intent next = started.poll();
            // An intent with no component, such as an implicit view intent, falls through to the
            // else branch and ends the run as leaving the app.
            if (next != null && next.getComponent() != null) {
                // Robolectric's setup() drives the activity through create, start, resume and
                // visible before it is printed.
                a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            } else if (next == null && email != null && a instanceof LoginActivity && !a.isFinishing()) {
                ((EditText) a.findViewById(R.id.login_name)).setText(System.getProperty("name", ""));
                ((EditText) a.findViewById(R.id.login_email)).setText(email);
                // Clearing email makes the form go out at most once, so a second empty queue ends
                // the loop.
                email = null;
                System.out.println("   (name and e-mail typed in, form sent)");
                a.findViewById(R.id.login_button).performClick();
            } else {
                System.out.println(next != null ? "-> leaves the app: " + next : "(the app waits for the user)");
                return;
            }
            settle();
            // If settle queued new activities, a is still the activity from this pass, and it is
            // printed with " (finished)" if it called finish.
            print(a);
        }
    }

    // until the app's worker threads end; then queues the started activities in order
    private void settle() throws InterruptedException {
        // The loop ends after 5 passes in a row with no live thread named "Thread-…", which is the
        // JDK's default name for unnamed threads. It also ends after 3000 passes of about 10 ms,
        // roughly 30 s. Example: a worker that lives for 40 ms resets quiet on about four passes,
        // and the loop ends about five passes after the worker dies.
        for (int quiet = 0, i = 0; quiet < 5 && i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet++;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                quiet = t.getName().startsWith("Thread-") ? 0 : quiet;
            }
            Thread.sleep(10);
        }
        for (Intent i; (i = shadowOf(getApplication()).getNextStartedActivity()) != null; ) {
            started.addFirst(i);
        }
    }

    private void print(Activity a) throws Exception {
        System.out.println("== " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finished)" : ""));
        List<String> lines = new ArrayList<>();
        if (!a.isFinishing()) {
            texts(a.getWindow().getDecorView(), lines);
        }
        // getShownDialogs also returns dialogs from earlier activities, so any of them still
        // showing are listed under the current screen.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                lines.add("dialog:");
                texts(d.getWindow().getDecorView(), lines);
            }
        }
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            lines.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        lines.forEach(line -> System.out.println("   " + line));
    }

    /**
     * Walks the view tree depth first and appends one line per visible text. A Toolbar gives only
     * its title, and an AdapterView gives one joined line per row; neither of them is walked into.
     */
    private static void texts(View v, List<String> out) throws Exception {
        // A view that is INVISIBLE or GONE hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof Toolbar) {
            out.add("title: " + ((Toolbar) v).getTitle());
            return;
        }
        if (v instanceof AdapterView) {
            Adapter ad = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; ad != null && i < ad.getCount(); i++) {
                List<String> row = new ArrayList<>();
                // Passing null as convertView makes the adapter build a fresh row view, whose
                // texts are gathered on their own and joined with " | ".
                texts(ad.getView(i, null, (ViewGroup) v), row);
                out.add("row " + (i + 1) + ": " + String.join(" | ", row));
            }
            return;
        }
        if (v instanceof EditText) {
            EditText t = (EditText) v;
            // Shows the typed text in brackets, then the hint, then any error set on the field.
            out.add("[" + t.getText() + "] " + t.getHint() + (t.getError() != null ? " error: " + t.getError() : ""));
        } else if (v instanceof TextView && ((TextView) v).length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v.getClass().getSimpleName().equals("ShowcaseView")) {
            Object drawer = field(v, "textDrawer");
            out.add("tutorial: " + field(drawer, "titleString") + " / " + field(drawer, "textString"));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Reads a private field declared on the object's own class only. A field inherited from a
     * superclass, or absent, makes getDeclaredField throw NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
