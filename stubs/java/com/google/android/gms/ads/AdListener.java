/* Stand-in for the Google Mobile Ads SDK (plain, never fills), under the name the app calls. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** onAdClosed */
    public void f() {
    }

    /** onAdLoaded */
    public void l() {
    }

    /** onAdOpened */
    public void R() {
    }

    /** onAdClicked */
    public void q() {
    }
}
