/* Stand-in for the Google Mobile Ads SDK (plain, never fills), under the name the app calls. */
package com.google.android.gms.ads.e0;

import com.google.android.gms.ads.LoadAdError;

/** InterstitialAdLoadCallback */
public abstract class b_2 {

    /** onAdLoaded */
    public void b(a_2 ad) {
    }

    /** onAdFailedToLoad */
    public void a(LoadAdError loadAdError) {
    }
}
