/*
 * Runs the page's opening gate under Robolectric with the Bluetooth device type. Fifteen openings
 * of catalogue position 0 each raise the stored count by one and show no visualizzazioni_terminate
 * dialog. The sixteenth opening shows that dialog and does not raise the count. The test then
 * checks the dialog's two buttons.
 */
package zenrivan.mb6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zenrivan.mb6.watchfaces.R;

/** Every opening of a page counts; at 15 the page asks for a rewarded video, which never loads here. */
@RunWith(RobolectricTestRunner.class)
public class RewardGateTest {

    @Test
    public void afterFifteenOpeningsThePageAsksForTheVideoAndNoThanksClosesIt() {
        // All sixteen openings use catalogue position 0.
        MainActivity main = AppFlow.startMain(R.id.tipo_bluetooth);
        PreferencesHelper preferences = new PreferencesHelper();
        for (int opening = 1; opening <= 15; opening++) {
            WatchFaceActivity page = AppFlow.open(main, 0);
            // Opening n must leave the count at n, ending at 15 on the last pass, with no gate
            // dialog yet.
            assertEquals(opening, preferences.getOpenCount(page));
            assertNull(AppFlow.dialogWith(page.getString(R.string.visualizzazioni_terminate)));
        }

        WatchFaceActivity page = AppFlow.open(main, 0);
        MaterialDialog gate = AppFlow.dialogWith(page.getString(R.string.visualizzazioni_terminate));
        assertNotNull(gate);
        // The video button is disabled as soon as the dialog appears, before any ad answer.
        assertFalse(gate.getActionButton(DialogAction.POSITIVE).isEnabled());
        // the ad's load fails: its loading dialog closes, the video button stays disabled
        AppFlow.waitFor(() -> !AppFlow.loadingDialogOpen());
        assertFalse(gate.getActionButton(DialogAction.POSITIVE).isEnabled());
        // The gated sixteenth opening leaves the count at 15 rather than 16.
        assertEquals(15, preferences.getOpenCount(page));

        gate.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(page.isFinishing());
    }
}
