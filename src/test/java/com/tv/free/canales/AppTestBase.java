/*
 * Base class for all Robolectric tests. It starts one stub server per JVM and routes HTTP through
 * it as a proxy, resets app singletons and installs a Play services package before each test. It
 * also offers helpers that sign users up, answer dialogs and pump the main looper until worker
 * threads or conditions finish. Worker threads post their results to the main looper, so the
 * waiting helpers idle it in a loop instead of sleeping.
 */
package com.tv.free.canales;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;

import com.tv.free.canales.model.User;
import com.tv.free.canales.profile.ProfileFragment;
import com.tv.free.canales.util.Api;

import stubs.server.StubServer;

/** Shared set-up: the stand-in backend as the JVM's http proxy, Play services on the device, fresh singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, and started only while null, so every test class in the JVM shares one server.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            // The catalogue system property can point the server at another file.
            server = StubServer.start(System.getProperty("catalogue", "stubs/server/catalogue.json"), 0);
        }
        // Re-pointed for every class, so each class starts with the shared server as the proxy.
        StubServer.useAsProxy(server);
    }

    @Before
    public void freshDevice() throws Exception {
        // Clears static instance and myWritableDb fields by reflection, so each test opens new
        // singletons and database handles. Classes lacking a field are skipped.
        for (Class<?> c : new Class<?>[]{com.tv.free.canales.util.Database.class,
                com.talleza.lib.functions.Database.class, com.tv.free.canales.util.NotificationsSingleton.class}) {
            for (String name : new String[]{"instance", "myWritableDb"}) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    f.set(null, null);
                } catch (NoSuchFieldException ignored) {
                }
            }
        }
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // versionCode 6000000 is what a Play services version check would read on this device.
        gms.versionCode = 6000000;
        shadowOf(app().getPackageManager()).installPackage(gms);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new user (unique e-mail) registered on the stand-in server through the app's Api. */
    protected static User signUp(String name) {
        // nanoTime keeps the e-mail unique, so repeated sign-ups with one name do not clash on the
        // server.
        String email = name + System.nanoTime() + "@mail.example";
        return new Gson().fromJson(new InputStreamReader(Api.getUser(app(), name, email, "email", email, "gcm-" + name)), User.class);
    }

    /** Signs up and stores the user as the signed-in one, as LoginActivity does. */
    protected static User signIn(String name) {
        User u = signUp(name);
        // Stores the user with false as the last argument, as LoginActivity does.
        ProfileFragment.saveUser(app(), u, false);
        return u;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the latest dialog's input (unless text is null) and presses its positive button. */
    protected static void answer(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) {
            ((EditText) shadowOf(d).getView()).setText(text);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs work the click posted to the main looper.
        idle();
    }

    /** Runs start, then the main looper until the worker threads it started have ended. */
    protected static void untilWorkersEnd(Runnable start) {
        // Threads alive before start are excluded, so only threads it started are waited for.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        start.run();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Thread-") && !earlier.contains(t)));
    }

    /** Runs the main looper until the condition holds (worker threads post back to it). */
    protected static void waitFor(BooleanSupplier condition) {
        // A 15 s deadline, so a condition that never holds fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs posts made just before the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a path that ends the process with System.exit, stopping it at the exit instead. */
    @SuppressWarnings("removal")
    protected static void runUntilExit(Runnable path) {
        SecurityManager previous = System.getSecurityManager();
        final boolean[] exited = {false};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The flag records the exit even when the path swallows the SecurityException
                // thrown next.
                exited[0] = true;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            path.run();
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally, so later tests are not stopped by this manager.
            System.setSecurityManager(previous);
        }
        if (!exited[0]) // a path may catch the SecurityException itself
            throw new AssertionError("the process did not end");
    }

    /** Runs body with a second stand-in server as the proxy, serving a copy of the catalogue changed by edit. */
    protected static void withCatalogue(Consumer<JsonObject> edit, Runnable body) throws IOException {
        // Reads the same catalogue file the shared server uses, so edit changes a copy of what is
        // normally served.
        JsonObject cat = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(
                System.getProperty("catalogue", "stubs/server/catalogue.json"))), "UTF-8")).getAsJsonObject();
        edit.accept(cat);
        // A temporary copy, so the edited catalogue never touches the shared file.
        File copy = File.createTempFile("catalogue", ".json");
        copy.deleteOnExit();
        Files.write(copy.toPath(), cat.toString().getBytes("UTF-8"));
        StubServer other = StubServer.start(copy.getPath(), 0);
        StubServer.useAsProxy(other);
        try {
            body.run();
        } finally {
            // The proxy goes back to the shared server and the extra server is stopped even when
            // body throws.
            StubServer.useAsProxy(server);
            other.stop();
        }
    }

    /** Waits for the next activity that the app starts. */
    protected static Intent nextStarted() {
        // One-element array, because the lambda can only assign through an effectively final
        // reference.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The class name of the next activity that the app starts. */
    protected static String started() {
        // Only for an explicit intent; an intent with no component makes getComponent null.
        return nextStarted().getComponent().getClassName();
    }
}
