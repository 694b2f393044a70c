// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): a loaded native ad: its texts, and what it reports when
// a NativeAdView shows it or its call to action is clicked.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdServer;
import com.google.android.gms.ads.OnPaidEventListener;

public final class NativeAd {
    private final String adUnitId;
    private final AdListener listener;
    private OnPaidEventListener paidListener;
    private boolean destroyed;

    public NativeAd(String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public String getHeadline() {
        return "Sponsored";
    }

    public String getBody() {
        return "Ad " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    /** A destroyed ad reports no more impressions, clicks or paid events. */
    public void destroy() {
        destroyed = true;
    }

    void recordImpression() {
        if (destroyed) return;
        listener.onAdImpression();
        if (paidListener != null) paidListener.onPaidEvent(AdServer.IMPRESSION_VALUE);
    }

    void recordClick() {
        if (!destroyed) listener.onAdClicked();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
