/* Stand-in for the Google Mobile Ads SDK (plain, never fills), under the name the app calls. */
package com.google.android.gms.ads.i0;

/** RewardItem: the stand-in never rewards; only a test's own call makes one. */
public class a_2 {

    final int amount;

    public a_2(int amount) {
        this.amount = amount;
    }
}
