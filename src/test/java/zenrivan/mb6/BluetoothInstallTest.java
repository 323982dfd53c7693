/*
 * Checks install mode 2 (Bluetooth) against a local server that serves stubs/files on port 8765
 * and is started and stopped around each test. One test refuses the location permission and
 * expects a hint toast and the app-details settings screen. The other grants the permissions,
 * waits for loading and the preview, then taps install. It expects the download count saved, the
 * connection-error toast, and the served files copied to the cache folder.
 */
package zenrivan.mb6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fileserver.FileServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import zenrivan.mb6.watchfaces.R;

/** Device type 2: the permissions asked at open, and the install over Bluetooth as far as the server lets it go. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothInstallTest {

    private FileServer server;

    @Before
    public void startFileServer() throws Exception {
        // The port is fixed, so only one such server can run at a time.
        server = FileServer.start(new File("stubs/files"), 8765);
    }

    @After
    public void stopFileServer() {
        server.stop();
    }

    @Test
    public void locationIsAskedAtOpenAndARefusalOpensTheSettings() {
        WatchFaceActivity page = AppFlow.open(AppFlow.startMain(R.id.tipo_bluetooth), 0);
        assertNotNull(AppFlow.dialogWith(page.getString(R.string.connection_message)));
        MaterialDialog location = AppFlow.dialogWith(page.getString(R.string.location_message));

        location.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // Robolectric does not deliver a permission result, so the denial is fed to the activity
        // directly.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AppFlow.idle();

        // The refusal must show the settings hint and start the app-details screen for this
        // package, as a "package:" Uri.
        assertEquals(page.getString(R.string.tips_go_setting_to_grant_location), ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + page.getPackageName(), settings.getDataString());
    }

    @Test
    public void installDownloadsTheFilesThenReportsTheFailedCounter() throws Exception {
        // Granting before the page opens means no location dialog is shown, which is asserted
        // next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        MainActivity main = AppFlow.startMain(R.id.tipo_bluetooth);
        WatchFaceActivity page = AppFlow.open(main, 0);
        assertNull(AppFlow.dialogWith(page.getString(R.string.location_message)));
        // Waits until no progress dialog is showing, then until the preview's progress view is
        // gone.
        AppFlow.waitFor(() -> !AppFlow.loadingDialogOpen());
        // the preview comes from the file server too
        AppFlow.waitFor(() -> page.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertNotNull(((ImageView) page.findViewById(R.id.imageview_watchFace)).getDrawable());

        page.findViewById(R.id.float_action_button).performClick();
        // One tap already counts a download, both in the shared static list and in
        // watchfaces.json, and the first entry is expected to read 13.
        assertEquals(13, MainActivity.watchFaces.get(0).getDownloads());
        String saved = FileUtils.readFileToString(new File(main.getFilesDir(), "watchfaces.json"), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("\"downloads\":13"));

        // The flow is expected to stop at the connection-error toast, after the files have been
        // downloaded.
        AppFlow.waitFor(() -> page.getString(R.string.errore_connessione).equals(ShadowToast.getTextOfLatestToast()));
        File folder = new File(page.getExternalCacheDir(), "my_images");
        // Each served file must appear, under its bare name, in my_images under the external cache
        // directory, with identical bytes.
        for (String served : new String[]{"bin/1001.bin", "png/1001.png", "bin/infos.xml"}) {
            File file = new File("stubs/files/1001/" + served);
            assertTrue(served, FileUtils.contentEquals(file, new File(folder, file.getName())));
        }
    }
}
