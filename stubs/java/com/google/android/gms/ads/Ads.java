/* Stand-in for the Google Mobile Ads SDK: plain, never fills. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Posts every callback to the main thread, never from inside the call that asked for it. */
public final class Ads {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Ads() {
    }

    public static void post(Runnable callback) {
        MAIN.post(callback);
    }
}
