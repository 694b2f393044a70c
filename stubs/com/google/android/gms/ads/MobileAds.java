// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): start-up of the SDK.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /** Starts the SDK; the stand-in has nothing to start. */
    public static void initialize(Context context) {
    }
}
