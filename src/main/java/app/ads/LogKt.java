package app.ads;

import android.util.Log;

import app.vpn.ui.VpnState;

public final class LogKt {
    public static void log(String str, String str2, String str3) {
        Log.d("ADTAG", str + str2 + str3);
    }

    /**
     * Appends "...V" to the label while the VPN is active, so VPN-time events can be told apart in
     * the log.
     */
    public static void logMarked(String str, String str2, String str3) {
        Log.d("ADTAG", (VpnState.INSTANCE.isActive() ? str + "...V" : str) + str2 + str3);
    }
}
