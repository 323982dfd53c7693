/* Stand-in for the Google Mobile Ads SDK (plain, never fills), under the name the app calls. */
package com.google.android.gms.ads.i0;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.Ads;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** RewardedAd: a load never fills, so no instance is ever handed out. */
public abstract class b_2 {

    /** load(context, unit, request, callback): answers a(LoadAdError). */
    public static void b(Context context, String adUnitId, AdRequest request, final c_2 callback) {
        Ads.post(new Runnable() {
            @Override
            public void run() {
                callback.a(new LoadAdError());
            }
        });
    }

    /** setFullScreenContentCallback */
    public abstract void c(FullScreenContentCallback callback);

    /** show(activity, listener) */
    public abstract void d(Activity activity, OnUserEarnedRewardListener listener);
}
