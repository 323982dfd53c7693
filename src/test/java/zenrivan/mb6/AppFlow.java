/*
 * Drives the app under Robolectric the way a user would: start MainActivity, pick an install mode,
 * tap a catalogue row, and build WatchFaceActivity from the intent it started. Background tasks
 * post results to the paused main looper, so tests call idle or waitFor to run them. Tests then
 * search the shown dialogs to check what the screen asks.
 */
package zenrivan.mb6;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import zenrivan.mb6.watchfaces.R;

/** Test helper: the app as a person starts it, from its launcher. */
final class AppFlow {

    private AppFlow() {
    }

    /** Starts the launcher and chooses the device type (radio button id) there. */
    static MainActivity startMain(int deviceTypeButton) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click fires the radio group's listener, which stores the device type before any page
        // is opened.
        main.findViewById(deviceTypeButton).performClick();
        idle();
        return main;
    }

    /** Taps the watch face at position in the launcher's list and opens the page it asks for. */
    static WatchFaceActivity open(MainActivity main, int position) {
        row(main, position).performClick();
        // Robolectric does not start the next activity itself, so the intent is taken from the
        // shadow and built here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<WatchFaceActivity> page = Robolectric.buildActivity(WatchFaceActivity.class, intent).setup();
        idle();
        return page.get();
    }

    /** The launcher's row at position, as laid out now. */
    static View row(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.lista_watchfaces);
        // The list has view holders only after a measure and layout pass. On a 1080 by 1920 area,
        // positions not laid out return null and fail at itemView.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    static void waitFor(BooleanSupplier condition) {
        // Gives up with an assertion failure after 20 seconds. The 10 ms sleep lets worker threads
        // progress between looper runs.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The shown MaterialDialog with this title or content, or null. */
    static MaterialDialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && dialog.isShowing()) {
                View view = ((MaterialDialog) dialog).getView();
                TextView title = view.findViewById(com.afollestad.materialdialogs.R.id.md_title);
                TextView content = view.findViewById(com.afollestad.materialdialogs.R.id.md_content);
                // Matches only the exact full text of the title or the content.
                if (text.equals(title.getText().toString()) || text.equals(content.getText().toString())) {
                    return (MaterialDialog) dialog;
                }
            }
        }
        return null;
    }

    static boolean loadingDialogOpen() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any ProgressDialog that is showing counts as the loading dialog.
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
