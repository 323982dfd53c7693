/* Stand-in for the Google Mobile Ads SDK (plain, never fills), under the name the app calls. */
package com.google.android.gms.ads.d0;

/** InitializationStatus */
public class b_2 {
}
