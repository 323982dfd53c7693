/*
 * Stand-in for the runtime-permission helper the app calls under obfuscated names (c.d.a.*).
 * b_2.f(activity).e(permissions...).g(showRationale, text).k(callback) asks the system for the
 * permissions through the activity's ActivityResultRegistry (RequestMultiplePermissions) and answers
 * callback.a(allGranted, one c.d.a.e.a_2 per permission); b_2.d(activity) opens the app's settings.
 */
package c.d.a;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class b_2 {

    private static final AtomicInteger requests = new AtomicInteger();

    private final ComponentActivity activity;
    private String[] permissions = new String[0];
    private String rationale;

    private b_2(ComponentActivity activity) {
        this.activity = activity;
    }

    /** with(activity) */
    public static b_2 f(ComponentActivity activity) {
        return new b_2(activity);
    }

    /** permission(...) */
    public b_2 e(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** rationale(show, text): when show is true, the text (if any) is shown before the system asks. */
    public b_2 g(boolean show, String text) {
        rationale = show ? text : null;
        return this;
    }

    /** request(callback) */
    public void k(final d_2.a_2 callback) {
        if (rationale != null) {
            Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
        }
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("c.d.a.b_2#" + requests.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        launcher[0].unregister();
                        List<c.d.a.e.a_2> list = new ArrayList<>();
                        boolean allGranted = true;
                        for (String permission : permissions) {
                            boolean granted = Boolean.TRUE.equals(result.get(permission));
                            allGranted &= granted;
                            list.add(new c.d.a.e.a_2(permission, granted));
                        }
                        callback.a(allGranted, list);
                    }
                });
        launcher[0].launch(permissions);
    }

    /** Opens the app's page in the system settings. */
    public static void d(ComponentActivity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
