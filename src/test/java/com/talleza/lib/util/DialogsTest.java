/*
 * Tests the rate and donate prompts, generic alerts, the custom toast, show and hide effects and
 * the shared executor against a Robolectric activity. Rate-prompt state carries over between
 * launches within a test, so the order of launch() calls and button clicks decides each expected
 * outcome. Buttons are found by matching their label in the dialog's view tree.
 */
package com.talleza.lib.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tv.free.canales.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DialogsTest extends AppTestBase {
    /**
     * One set-up activity serves as context for every dialog and records the activities started
     * from it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Launches the app once; returns the rate dialog when one opened. */
    private Dialog launch() {
        // Reset first so a dialog from an earlier launch is not mistaken for one from this launch.
        ShadowDialog.reset();
        Dialogs.app_launched(activity);
        return ShadowDialog.getLatestDialog();
    }

    private static Button button(Dialog d, String text) {
        // Takes the first child of the content frame as the button container. Child 0 is skipped
        // and every later child is cast to Button, so a dialog with any other view there would
        // throw. Null means no button label contains the text.
        ViewGroup ll = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 1; i < ll.getChildCount(); i++)
            if (((Button) ll.getChildAt(i)).getText().toString().contains(text))
                return (Button) ll.getChildAt(i);
        return null;
    }

    @Test
    public void ratePromptShowsFromTheThirdLaunchUntilAButtonStopsIt() {
        // Launches one and two show nothing; the third shows the prompt, and "otro momento"
        // postpones it.
        assertNull(launch());
        assertNull(launch());
        button(launch(), "otro momento").performClick();
        // After postponing, the count starts again: launches four and five are silent and six
        // shows the prompt.
        assertNull(launch());
        assertNull(launch());
        assertNotNull(launch());
        // The seventh launch still shows the prompt. The help button opens the market page and
        // stops any further prompt, as the eighth launch proves.
        button(launch(), "quiero ayudar").performClick();
        assertEquals("market://details?id=com.player.youtv", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(launch());
    }

    @Test
    public void donateDialogHasNoLaterButtonWhenForced() {
        SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);
        // Forced mode leaves out the "later" button. Its help button stores buy_dontshowagain and
        // opens the market page of the pro package.
        Dialogs.showDonateDialog(activity, prefs.edit(), true);
        assertNull(button(ShadowDialog.getLatestDialog(), "otro momento"));
        button(ShadowDialog.getLatestDialog(), "quiero ayudar").performClick();
        assertTrue(prefs.getBoolean("buy_dontshowagain", false));
        assertEquals("market://details?id=com.player.youtv.pro", shadowOf(activity).getNextStartedActivity().getDataString());
        Dialogs.showDonateDialog(activity, prefs.edit(), false);
        assertNotNull(button(ShadowDialog.getLatestDialog(), "otro momento"));
    }

    @Test
    public void alertsToastsEffectsAndTheExecutor() throws Exception {
        final int[] cancelled = {0};
        // The listener is the argument passed after "Si", yet the test counts its call from the
        // negative button.
        Dialogs.genericOkCancelAlert(activity, "Borrar", "Seguro?", null, "Si", (dialog, which) -> cancelled[0]++, "No");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's effect is awaited on the main looper instead of being asserted at once.
        waitFor(() -> cancelled[0] == 1);

        // Icon 0 means no icon, so the icon view is expected to be GONE while the text is set.
        Dialogs.getCustomToast(R.layout.custom_toast, activity, 0, "Descargado", Toast.LENGTH_LONG).show();
        View v = ShadowToast.getLatestToast().getView();
        assertEquals("Descargado", ((TextView) v.findViewById(R.id.custom_toast_text)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.custom_toast_icon).getVisibility());

        // Visibility is asserted right after each call, so both effects must set the final state
        // without waiting out the 300 ms.
        Effect.disappear(v, 300);
        assertEquals(View.GONE, v.getVisibility());
        Effect.appear(v, 300);
        assertEquals(View.VISIBLE, v.getVisibility());

        // One task is queued before the pool grows and one after. The latch needs both to run
        // within 5 s, and resizing must not interrupt the calling thread.
        CountDownLatch done = new CountDownLatch(2);
        mExecutorService.addTask(done::countDown);
        mExecutorService.increasePoolSize(2);
        assertFalse(Thread.currentThread().isInterrupted());
        mExecutorService.addTask(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
