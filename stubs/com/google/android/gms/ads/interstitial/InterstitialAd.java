// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): a full-screen ad. show() reports showed, impression,
// a paid event and dismissed, in that order, on the main looper.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdServer;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;

public final class InterstitialAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        AdServer.load(adUnitId, new InterstitialAd(adUnitId), callback::onAdLoaded, callback::onAdFailedToLoad);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    /**
     * The activity is ignored and no screen opens; unlike the real SDK, dismissal is reported in
     * the same main-looper post, without waiting for the user to close anything.
     */
    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (paidListener != null) paidListener.onPaidEvent(AdServer.IMPRESSION_VALUE);
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
