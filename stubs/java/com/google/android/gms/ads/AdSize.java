/* Stand-in for the Google Mobile Ads SDK: plain, never fills. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    /** The anchored adaptive banner size for a width in dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Keeps only the width, while the SDK also works out a banner height for the device.
        return new AdSize(width);
    }

    public int getWidth() {
        return width;
    }
}
