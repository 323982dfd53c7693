/* Stand-in for the Google Mobile Ads SDK (plain, never fills), under the name the app calls. */
package com.google.android.gms.ads;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(com.google.android.gms.ads.i0.a_2 reward);
}
