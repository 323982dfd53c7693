/*
 * Returns true when the device runs API level 30 (Android 11, R) or later.
 */
package zenrivan.mb6;

import android.os.Build;

public final class AndroidVersion {

    private AndroidVersion() {
    }

    public static boolean isAndroid11OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
