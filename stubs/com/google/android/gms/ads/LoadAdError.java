// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): why an ad failed to load.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
