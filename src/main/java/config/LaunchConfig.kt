package config

import com.talriren.tba.PaintTba
import user.UserIdProvider

/**
 * Parameters of the tracking events and the upload path; reads PaintTba.instance, so PaintTba.init
 * must have run.
 */
object LaunchConfig {

    /** Appended to the base url given to PaintTba.init. */
    fun uploadPath(): String {
        return "/tba/events"
    }

    fun launchEvent(): Map<String, Any?> {
        return commonParams("launch")
    }

    /** Install event; the referrer timestamps are in seconds, the local times in ms. */
    fun buildParams(
        referrer: String?,
        installVersion: String?,
        clickTs: Long?,
        beginTs: Long?,
        clickServerTs: Long?,
        beginServerTs: Long?,
        firstInstallTime: Long,
        lastUpdateTime: Long,
    ): Map<String, Any?> {
        return commonParams("install").apply {
            put("referrer", referrer)
            put("install_version", installVersion)
            put("referrer_click_ts", clickTs)
            put("install_begin_ts", beginTs)
            put("referrer_click_server_ts", clickServerTs)
            put("install_begin_server_ts", beginServerTs)
            put("first_install_time", firstInstallTime)
            put("last_update_time", lastUpdateTime)
        }
    }

    private fun commonParams(event: String): MutableMap<String, Any?> {
        val app = PaintTba.instance
        return mutableMapOf(
            "event" to event,
            "user_id" to UserIdProvider.getUserId(),
            "gaid" to PaintTba.gaid,
            "time" to System.currentTimeMillis(),
            "app_version" to app.packageManager.getPackageInfo(app.packageName, 0).versionName,
        )
    }
}
