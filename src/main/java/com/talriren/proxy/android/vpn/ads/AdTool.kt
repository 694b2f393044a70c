package com.talriren.proxy.android.vpn.ads

import com.google.android.gms.ads.AdValue
import com.talriren.tba.PaintTba

/**
 * Stores an ad's paid event as a tracking event; PaintTba uploads it with the next batch.
 */
fun reportPaidEvent(adValue: AdValue, format: String, ip: String, id: String, label: String) {
    PaintTba.saveEvent(
        mapOf(
            "event" to "ad_revenue",
            "time" to System.currentTimeMillis(),
            "value_micros" to adValue.valueMicros,
            "currency" to adValue.currencyCode,
            "precision" to adValue.precisionType,
            "ad_format" to format,
            "ad_unit_id" to id,
            "ip" to ip,
            "label" to label,
        )
    )
}
