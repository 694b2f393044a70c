// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): the paid event listener.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
