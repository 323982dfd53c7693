/* Stand-in for the Google Mobile Ads SDK: plain, never fills. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
