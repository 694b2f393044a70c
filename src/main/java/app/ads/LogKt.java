/*
 * Writes ad lifecycle messages to the Android debug log under the tag ADTAG; logMarked adds "...V"
 * after the label while the VPN is active.
 */
package app.ads;

import android.util.Log;

import app.vpn.ui.VpnState;

public final class LogKt {
    public static void log(String label, String status, String detail) {
        Log.d("ADTAG", label + status + detail);
    }

    public static void logMarked(String label, String status, String detail) {
        Log.d("ADTAG", (VpnState.INSTANCE.isActive() ? label + "...V" : label) + status + detail);
    }
}
