/* Stand-in for the Google Mobile Ads SDK: plain, never fills. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.Ads;
import com.google.android.gms.ads.LoadAdError;

/** A load never fills, so no instance is ever handed out. */
public abstract class InterstitialAd {

    /** Answers onAdFailedToLoad. */
    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        // Only a posted no-fill failure ever comes back, never onAdLoaded, where the SDK can
        // return an ad.
        Ads.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(new LoadAdError());
            }
        });
    }

    public abstract void show(Activity activity);
}
