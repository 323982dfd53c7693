/*
 * Drives the Android/data folder grant for the companion-app device type. openAndPick opens a page
 * and confirms the attenzione_android11 dialog. It then checks the ACTION_OPEN_DOCUMENT_TREE
 * request the page starts and feeds back a tree URI for the folder given. The test first answers
 * with the Download folder and expects a toast with a fixed leading mark. It then answers with
 * Android/data, after which another page opens without the dialog.
 */
package zenrivan.mb6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zenrivan.mb6.watchfaces.R;

/** Device type 1 (companion app) on Android 11+: the grant of the Android/data folder. */
@RunWith(RobolectricTestRunner.class)
public class StorageGrantTest {

    /**
     * Authority of the external-storage documents provider; both the expected initial URI and the
     * answered tree URI are built from it.
     */
    private static final String STORAGE = "com.android.externalstorage.documents";

    /** Opens a page, answers OK in the conferma_memoria dialog and the folder picker with the folder given. */
    private static WatchFaceActivity openAndPick(MainActivity main, String folder) {
        WatchFaceActivity page = AppFlow.open(main, 0);
        MaterialDialog dialog = AppFlow.dialogWith(page.getString(R.string.attenzione_android11));
        assertNotNull("the grant dialog", dialog);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // getNextStartedActivityForResult takes the request the positive click started, so a
        // second call would not see the same one.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        // The picker must open at primary:Android/data, given as a document URI, while the answer
        // below is a tree URI.
        assertEquals(DocumentsContract.buildDocumentUri(STORAGE, "primary:Android/data"),
                request.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
        Uri picked = DocumentsContract.buildTreeDocumentUri(STORAGE, folder);
        // receiveResult matches the request by its intent and runs the page's result handling with
        // RESULT_OK and the picked tree URI as data.
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return page;
    }

    @Test
    public void theDataFolderIsKeptAndAnotherFolderIsRefused() {
        MainActivity main = AppFlow.startMain(R.id.tipo_app_companion);

        openAndPick(main, "primary:Download");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\uD83D\uDE2D"));

        // not granted: the next page asks again; this time the right folder
        ShadowDialog.reset();
        openAndPick(main, "primary:Android/data");

        ShadowDialog.reset();
        // A different entry, position 1, is opened; with the Android/data grant kept, it must show
        // no attenzione_android11 dialog.
        WatchFaceActivity page = AppFlow.open(main, 1);
        assertNull(AppFlow.dialogWith(page.getString(R.string.attenzione_android11)));
    }
}
