/*
 * Startup wiring. init starts Firebase, then launches the install-referrer lookup, remote config
 * and Adjust without waiting on each other. initRemote first fills ConfigStore from bundled asset
 * files and the stored vin value, so configuration exists before any network fetch.
 * onRemoteConfigFetched overwrites those values only when fetchAndActivate succeeded. The referrer
 * listener reads the Play install referrer, flags whether it looks like an ad click, and uploads
 * it with install times through PaintTba.
 */
package com.talriren.proxy.android.vpn.utils

import android.content.Context
import android.content.pm.PackageManager
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import com.talriren.proxy.android.vpn.R
import com.talriren.proxy.android.vpn.base.PaintApp
import com.talriren.tba.PaintTba
import config.ConfigStore
import com.google.android.gms.tasks.Task
import config.LaunchConfig
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.get
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import user.UserIdProvider

/*** 初始化应用，广告，引荐等各种功能 */
object AppManager {
    /**获取安装引荐信息**/
    fun initInstallReferrer(context: Context) {
        val client = InstallReferrerClient.newBuilder(context).build()
        // The listener is given the client so its callback can read the referrer and close the
        // connection.
        client.startConnection(InstallReferrerListener(client))
    }

    /**自动更新配置信息**/
    fun initRemote() {
        val remoteConfig = Firebase.remoteConfig
        // A one-second minimum fetch interval lets nearly every launch fetch fresh values instead
        // of reusing cached ones.
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings { minimumFetchIntervalInSeconds = 1L })
        ConfigStore.adsConfig =
            ConfigStore.parseAds(readAssetText(PaintApp.instance.getString(R.string.ad_assets)))
        ConfigStore.vpnsConfig =
            ConfigStore.parseVpns(readAssetText(PaintApp.instance.getString(R.string.vpn_assets)))
        ConfigStore.vinConfig = ConfigStore.loadVin()
        val task: Task<Boolean> = remoteConfig.fetchAndActivate()
        // fetched is the Task itself, not its Boolean result; onRemoteConfigFetched checks whether
        // it succeeded.
        task.addOnCompleteListener { fetched ->
            onRemoteConfigFetched(
                remoteConfig,
                fetched
            )
        }
    }

    /**自动更新配置信息**/
    fun onRemoteConfigFetched(remoteConfig: FirebaseRemoteConfig, task: Task<*>) {
        // On failure nothing is changed, and the asset-based values set in initRemote stay in
        // effect.
        if (task.isSuccessful) {
            ConfigStore.adsConfig = ConfigStore.parseAds(remoteConfig["ads_110"].asString())
            ConfigStore.vpnsConfig = ConfigStore.parseVpns(remoteConfig["vpns"].asString())
            ConfigStore.vinConfig = remoteConfig["vin"].asString()
            ConfigStore.gpzConfig = remoteConfig["gpz"].asString()
            // A missing key yields Firebase's default of 0, and toInt keeps only the low 32 bits
            // of the long.
            ConfigStore.setVpaintRange(
                remoteConfig["vpaint"].asLong().toInt(),
                remoteConfig["vvpaint"].asLong().toInt()
            )
        }
    }

    /**初始化用户行为 */
    fun initAdjust(context: Context) {
        val config = AdjustConfig(context, "ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION)
        config.setLogLevel(LogLevel.SUPRESS)
        Adjust.addSessionCallbackParameter("customer_user_id", UserIdProvider.getUserId())
        // The delay is in seconds, so Adjust waits 5 seconds before sending its first session.
        config.setDelayStart(5.0)
        Adjust.onCreate(config)
    }

    /**初始化各种功能 */

    fun init(context: Context) {
        // FirebaseApp.initializeApp runs first; initRemote and initAdjust don't wait for the referrer,
        // which reports back later.
        FirebaseApp.initializeApp(context)
        initInstallReferrer(context)
        initRemote()
        initAdjust(context)
    }

    //**获取安装引荐信息**//
    class InstallReferrerListener(val client: InstallReferrerClient) :
        InstallReferrerStateListener {
        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            // On any other response code nothing is read or uploaded, but the connection is still
            // ended below.
            if (responseCode == InstallReferrerResponse.OK) {
                // Connection established
                try {
                    // The referrer is lowercased so that the source checks below match regardless
                    // of case.
                    val referrer = client.installReferrer?.installReferrer?.lowercase()
                    // adAttribution is true if any listed substring appears. A null referrer makes
                    // every comparison false, so it becomes false. For example,
                    // "utm_source=google&gclid=abc" sets it true, while "utm_source=google-play"
                    // sets it false.
                    ConfigStore.adAttribution =
                        referrer?.contains("fb4a") == true || referrer?.contains("gclid") == true ||
                                referrer?.contains("youtubeads") == true || referrer?.contains("bytedance") == true ||
                                referrer?.contains("adjust") == true || referrer?.contains("facebook") == true
                    val localInfo = PaintApp.instance.packageManager.getPackageInfo(
                        PaintApp.instance.packageName, PackageManager.GET_ACTIVITIES
                    )
                    val installVersion: String? = client.installReferrer?.installVersion
                    PaintTba.uploadEvent(
                        LaunchConfig.buildParams(
                            referrer,
                            installVersion,
                            client.installReferrer?.referrerClickTimestampSeconds,
                            client.installReferrer?.installBeginTimestampSeconds,
                            client.installReferrer?.referrerClickTimestampServerSeconds,
                            client.installReferrer?.installBeginTimestampServerSeconds,
                            localInfo.firstInstallTime,
                            localInfo.lastUpdateTime,
                        ),
                        true,
                    )
                } catch (e: Exception) {
                }
            }
            // Everything is read: the connection to the referrer service is no longer needed.
            client.endConnection()
        }

        override fun onInstallReferrerServiceDisconnected() {}
    }
}
