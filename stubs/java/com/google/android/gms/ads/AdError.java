/* Stand-in for the Google Mobile Ads SDK: plain, never fills. */
package com.google.android.gms.ads;

public class AdError {

    final int code;
    final String message;

    /**
     * The SDK's AdError also takes a domain and offers getCode and getMessage; this one has
     * neither.
     */
    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
