/* Stand-in for the Google Mobile Ads SDK: plain, never fills. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    /** Code 3: no fill. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError() {
        // Always code 3 with a fixed message, where the SDK reports the real cause.
        super(ERROR_CODE_NO_FILL, "No fill: this build serves no ads");
    }
}
