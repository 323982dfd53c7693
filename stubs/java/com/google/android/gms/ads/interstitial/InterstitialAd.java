/* Stand-in for the Google Mobile Ads SDK (plain, never fills), under the name the app calls. */
package com.google.android.gms.ads.e0;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.Ads;
import com.google.android.gms.ads.LoadAdError;

/** InterstitialAd: a load never fills, so no instance is ever handed out. */
public abstract class a_2 {

    /** load(context, unit, request, callback): answers a(LoadAdError). */
    public static void b(Context context, String adUnitId, AdRequest request, final b_2 callback) {
        Ads.post(new Runnable() {
            @Override
            public void run() {
                callback.a(new LoadAdError());
            }
        });
    }

    /** show(activity) */
    public abstract void e(Activity activity);
}
