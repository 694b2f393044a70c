package config

import android.content.Context
import android.content.SharedPreferences
import app.ads.AdDeployRepo
import app.vpn.ui.VpnState
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talriren.proxy.android.vpn.base.PaintApp
import com.talriren.proxy.android.vpn.bean.AdDeploy
import com.talriren.proxy.android.vpn.bean.VpnInfo

/**
 * App configuration: bundled asset values first, then whatever the remote config fetch sets.
 */
object ConfigStore {
    private const val KEY_VIN = "vin"

    /** Opened on first use, so PaintApp.instance must be set by then. */
    private val prefs: SharedPreferences by lazy {
        PaintApp.instance.getSharedPreferences(PaintApp.instance.packageName + ".config", Context.MODE_PRIVATE)
    }

    private val gson = Gson()

    /** Setting it replaces the ad list and the daily caps derived from "AD_ALL". */
    var adsConfig: List<AdDeploy> = emptyList()
        set(value) {
            field = value
            AdDeployRepo.instance.updateAds(value)
        }

    /** Setting it replaces every stored VPN profile. */
    var vpnsConfig: List<VpnInfo> = emptyList()
        set(value) {
            field = value
            VpnState.INSTANCE.replaceProfiles(value)
        }

    /** "on" turns on auto-connect at the splash; every value set is saved. */
    var vinConfig: String = "off"
        set(value) {
            field = value
            prefs.edit().putString(KEY_VIN, value).apply()
        }

    /** Seconds a connected VPN may stay on while the app is in the background; "" means no limit. */
    var gpzConfig: String = ""

    var vpaintMin: Int = 0
        private set
    var vpaintMax: Int = 0
        private set

    /** True when the install referrer names an ad source. */
    var adAttribution: Boolean = false

    /** Empty text gives an empty list. */
    fun parseAds(json: String): List<AdDeploy> {
        return gson.fromJson<List<AdDeploy>>(json, object : TypeToken<List<AdDeploy>>() {}.type)
            ?: emptyList()
    }

    fun parseVpns(json: String): List<VpnInfo> {
        return gson.fromJson<List<VpnInfo>>(json, object : TypeToken<List<VpnInfo>>() {}.type)
            ?: emptyList()
    }

    /** The saved vinConfig, or "off" if none was saved. */
    fun loadVin(): String {
        return prefs.getString(KEY_VIN, null) ?: "off"
    }

    fun isAutoConnect(): Boolean {
        return vinConfig == "on"
    }

    /** gpzConfig in ms, or null (no automatic shutdown) when it is not a number. */
    fun getShutdownDelay(): Long? {
        return gpzConfig.toLongOrNull()?.times(1000)
    }

    fun setVpaintRange(min: Int, max: Int) {
        vpaintMin = min
        vpaintMax = max
    }

    fun isSwitchOn(): Boolean {
        return adAttribution
    }

    /** Called after the automatic shutdown, so the splash on return doesn't reconnect. */
    fun reset() {
        vinConfig = "off"
    }
}
