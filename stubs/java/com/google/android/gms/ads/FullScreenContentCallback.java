/* Stand-in for the Google Mobile Ads SDK (plain, never fills), under the name the app calls. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    /** onAdShowedFullScreenContent */
    public void e() {
    }

    /** onAdDismissedFullScreenContent */
    public void b() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
