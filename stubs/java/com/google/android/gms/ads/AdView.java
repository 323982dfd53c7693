/* Stand-in for the Google Mobile Ads SDK: plain, never fills. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A blank banner: every load reports a failure to its listener. */
public class AdView extends View {

    private AdListener adListener;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        setMinimumWidth(adSize.getWidth());
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // Unlike the SDK, a missing ad size or unit ID throws nothing here, and every load only
        // reports a posted no-fill failure.
        Ads.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError());
                }
            }
        });
    }
}
