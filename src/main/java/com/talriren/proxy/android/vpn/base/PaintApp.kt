/*
 * Tracks whether the app is in the foreground by counting started activities, and runs
 * process-wide startup. onCreate stores the singleton and sets up ads, tracking and AppManager in
 * the main process only, then calls Core.init and registers the lifecycle callbacks in every
 * process. When the started count drops to zero, the app is marked as backgrounded, tracking data
 * is flushed, and a delayed task is posted to stop an active VPN. Returning to the foreground
 * cancels that task and may reopen the splash screen.
 */
package com.talriren.proxy.android.vpn.base

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import app.vpn.ui.VpnState.INSTANCE as VpnState
import com.adjust.sdk.Adjust
import com.github.shadowsocks.Core
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.talriren.proxy.android.vpn.R
import com.talriren.proxy.android.vpn.module.common.MainActivity
import com.talriren.proxy.android.vpn.module.common.SplashActivity
import com.talriren.proxy.android.vpn.utils.AppManager
import com.talriren.proxy.android.vpn.utils.fetchPublicIp
import com.talriren.tba.PaintTba
import config.ConfigStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.properties.Delegates
import kotlin.system.exitProcess

class PaintApp : Application() {

    companion object {
        /**
         * This is assigned in onCreate, so reading it before then throws IllegalStateException.
         */
        var instance: PaintApp by Delegates.notNull()
        /**
         * It is set when the last started activity stops, unless that activity is an AdActivity,
         * and it is cleared on the next first start.
         */
        var isInBackground: Boolean = false
        /**
         * A false value skips the splash relaunch for one return from the background, after which
         * onActivityStarted sets it back to true.
         */
        var isSplashEnabled = true
        var ip: String = ""

        /**
         * This returns at once; ip keeps its old value, which starts empty, until the IO
         * coroutine's fetch completes.
         */
        fun updateIp() {
            CoroutineScope(Dispatchers.IO).launch {
                ip = fetchPublicIp()
            }
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * The same Runnable instance is used for both postDelayed and removeCallbacks, so a later
     * start cancels exactly the task that was queued.
     */
    private val shutdownTask = Runnable { shutdown() }
    /**
     * This counts activities that have started but not yet stopped, so 0 means no activity is
     * visible.
     */
    private var activityCount = 0

    /**
     * The main process is named after the package, so a process whose pid maps to any other name,
     * or to no entry at all, returns false.
     */
    fun isMainProcess(): Boolean {
        val myPid = Process.myPid()
        val manager = this.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        var processName = ""
        for (process in manager.runningAppProcesses) {
            if (process.pid == myPid) {
                processName = process.processName
                break
            }
        }
        return this.packageName == processName
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Ads, tracking and AppManager start only in the main process, while Core.init and the
        // lifecycle callbacks run in every process.
        if (isMainProcess()) {
            MobileAds.initialize(instance)
            PaintTba.init(instance, getString(R.string.s_url)) {
                // Advertising id, or an empty string when it can't be read
                var adId = ""
                runCatching {
                    adId = AdvertisingIdClient.getAdvertisingIdInfo(instance).id.toString()
                }
                adId
            }
            AppManager.init(instance)
        }
        Core.init(instance, R.drawable.ic_notify, MyReceiver::class)
        registerLifecycleCallbacks()
    }

    /**
     * Every other running process of the app is killed before this one, because killing itself
     * first would leave the rest running.
     */
    private fun killAllProcesses() {
        val myPid = Process.myPid()
        val manager = this.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (process in manager.runningAppProcesses) {
            val pid = process.pid
            if (pid != myPid) {
                Process.killProcess(pid)
            }
        }

        Process.killProcess(myPid)
        exitProcess(0)
    }

    fun registerLifecycleCallbacks() {
        this.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {

            override fun onActivityStarted(activity: Activity) {
                // An activity is visible again, so any pending shutdown is cancelled.
                handler.removeCallbacks(shutdownTask)
                activityCount++
                if (activityCount == 1) {
                    if (isInBackground) {
                        isInBackground = false
                        if (isSplashEnabled) {
                            val intent = Intent(activity, SplashActivity::class.java)
                            // For example, the first start after going to the background with
                            // isSplashEnabled true opens SplashActivity with this flag set to
                            // true.
                            intent.putExtra("background", true)
                            activity.startActivity(intent)
                        }
                        isSplashEnabled = true
                    }
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityResumed(activity: Activity) {
                Adjust.onResume()
            }

            override fun onActivityPaused(activity: Activity) {
                Adjust.onPause()
            }

            override fun onActivityStopped(activity: Activity) {
                // A count of 0 or below means the app has left the foreground.
                activityCount--
                if (activityCount <= 0) {
                    if (!isInBackground) {
                        //判断是否广告界面
                        if (activity::class.java != AdActivity::class.java) {
                            isInBackground = true
                        }
                        // This is still scheduled when an AdActivity stopped last, but
                        // isInBackground stays false in that case, so this branch can run again.
                        scheduleShutdown()
                        Log.d("Callback", "back to background")
                        PaintTba.flushNow()
                    }
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                // Destroying MainActivity, or SplashActivity while nothing is started, ends the
                // app: the VPN and service stop before every process is killed.
                if (activity::class.java == MainActivity::class.java
                    || (activity::class.java == SplashActivity::class.java && activityCount <= 0)
                ) {
                    VpnState.stop()
                    Core.stopService()
                    killAllProcesses()
                }
            }
        })
    }

    private fun shutdown() {
        // This does nothing unless the VPN is active; otherwise it also resets ConfigStore.
        if (VpnState.isActive()) {
            // Stop the service if we're connected.
            Core.stopService()
            VpnState.stop()
            ConfigStore.reset()
        }
    }

    private fun scheduleShutdown() {
        // A null delay means no automatic shutdown is scheduled.
        ConfigStore.getShutdownDelay()?.let {
            handler.postDelayed(shutdownTask, it)
        }
    }
}
