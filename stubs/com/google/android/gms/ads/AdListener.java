// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): what a native ad reports.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
