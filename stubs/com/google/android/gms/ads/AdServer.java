// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): its ad server. A load succeeds, on the main looper, for
// an ad unit id of the form ca-app-pub-<digits>/<digits> and fails for any other.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;
import java.util.regex.Pattern;

public final class AdServer {
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");
    /** What one shown ad earns: 1000 micros (0.001 USD), an estimated (1) precision. */
    public static final AdValue IMPRESSION_VALUE = new AdValue(1000, "USD", 1);

    private AdServer() {
    }

    public static <T> void load(String adUnitId, T ad, Consumer<T> onLoaded, Consumer<LoadAdError> onFailed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId != null && AD_UNIT_ID.matcher(adUnitId).matches()) {
                onLoaded.accept(ad);
            } else {
                onFailed.accept(new LoadAdError("No ad for ad unit id " + adUnitId));
            }
        });
    }
}
