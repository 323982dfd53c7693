/*
 * Returns the app's package name, read from the given context, as the key.
 */
package zenrivan.mb6.util;

import android.content.Context;

/** The key the string decoder is made with. */
public final class KeySource {

    private KeySource() {
    }

    public static String getKey(Context context) {
        return context.getPackageName();
    }
}
