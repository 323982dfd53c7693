/* Stand-in for the Google Mobile Ads SDK (plain, never fills), under the name the app calls. */
package com.google.android.gms.ads.i0;

import com.google.android.gms.ads.LoadAdError;

/** RewardedAdLoadCallback */
public abstract class c_2 {

    /** onAdLoaded */
    public void b(b_2 ad) {
    }

    /** onAdFailedToLoad */
    public void a(LoadAdError loadAdError) {
    }
}
