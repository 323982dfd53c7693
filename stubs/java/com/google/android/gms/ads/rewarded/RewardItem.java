/* Stand-in for the Google Mobile Ads SDK: plain, never fills. */
package com.google.android.gms.ads.rewarded;

/** The stand-in never rewards; only a test's own call makes one. */
public class RewardItem {

    final int amount;

    /**
     * Holds only an amount, where the SDK's RewardItem also has a type and getters.
     */
    public RewardItem(int amount) {
        this.amount = amount;
    }
}
