// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): the view a native ad is shown in.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
    private View callToActionView;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    /** Showing the ad counts its impression; a tap on the call to action counts a click. */
    public void setNativeAd(NativeAd ad) {
        if (callToActionView != null) callToActionView.setOnClickListener(v -> ad.recordClick());
        ad.recordImpression();
    }
}
