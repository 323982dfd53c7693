/* Stand-in for the Google Mobile Ads SDK (plain, never fills), under the name the app calls. */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    /** initialize(context, listener): reports completion. */
    public static void a(Context context, final com.google.android.gms.ads.d0.c_2 listener) {
        Ads.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new com.google.android.gms.ads.d0.b_2());
            }
        });
    }
}
