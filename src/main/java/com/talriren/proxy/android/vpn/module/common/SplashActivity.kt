/*
 * Shows a launch screen whose progress bar and title colour advance under a timer, then opens the
 * main screen through the loading interstitial. At start it either binds to the Shadowsocks
 * service to auto-connect the selected profile or proceeds at once. Proceeding resets the timer
 * and starts ad preloads. The connection callback proceeds on Connected, or on Stopped after
 * Connecting, so a failed auto-connect never holds the splash. Pausing stops the timer and drops
 * the service binding.
 */
package com.talriren.proxy.android.vpn.module.common

import android.animation.ArgbEvaluator
import android.annotation.SuppressLint
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import app.ads.AdLoader
import app.ads.InterstitialAdLoader
import config.LaunchConfig
import com.github.shadowsocks.Core
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import androidx.core.content.ContextCompat
import com.talriren.proxy.android.vpn.R
import com.talriren.proxy.android.vpn.base.BasicActivity
import com.talriren.proxy.android.vpn.base.PaintApp
import com.talriren.proxy.android.vpn.databinding.ActivitySplashBinding
import com.talriren.proxy.android.vpn.utils.PageTimer
import com.talriren.tba.PaintTba
import config.ConfigStore
import common.PageTimerCallback
import app.vpn.ui.VpnState.INSTANCE as VpnState

@SuppressLint("CustomSplashScreen")
class SplashActivity : BasicActivity<ActivitySplashBinding>() {
    private val loadingPage = InterstitialAdLoader.getOrCreate("PAGE_LOADING")

    private val timer by lazy {
        // The timer is given a check of whether the loading interstitial is idle. onFinished pins
        // the bar and colour at 100, the end of the range updateTextColor expects, before opening
        // the main screen.
        PageTimer(
            5,
            20,
            { loadingPage.isIdle() },
            object : PageTimerCallback {
                override fun onProgress(progress: Float) {
                    updateTextColor(progress)
                    mBinding.seekbar.setProgress(progress.toInt())
                }

                override fun onFinished() {
                    updateTextColor(100f)
                    mBinding.seekbar.setProgress(100)
                    openMainActivity()
                }
            },
        )
    }

    private val connection = ShadowsocksConnection(true)

    init {
        // Set at construction, before initData calls connect.
        connection.bandwidthTimeout = 3_000L
    }

    /** True while the auto-connect is under way, so a Stopped then means it failed. */
    private var connecting = false

    private val serviceCallback: ShadowsocksConnection.Callback = object : ShadowsocksConnection.Callback {
        override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
            // Clearing the flag here keeps a later Stopped from calling proceed a second time.
            if (state == BaseService.State.Connected) {
                connecting = false
                proceed()
                VpnState.start()
            } else if (state == BaseService.State.Connecting) {
                // Only a Stopped that follows this counts as a failed auto-connect. A Stopped seen
                // before any Connecting is ignored.
                connecting = true
            } else if (state == BaseService.State.Stopped && connecting) {
                // The auto-connect failed or was stopped: the splash goes on without it.
                proceed()
            }
        }

        // With a selected profile, the splash waits for stateChanged to report Connected, or
        // Stopped after Connecting, before proceeding; without one it proceeds at once.
        override fun onServiceConnected(service: IShadowsocksService) {
            val profile: Profile? = VpnState.selectedProfile
            if (profile != null) {
                Core.switchProfile(profile.id)
                Core.startService()
            } else {
                proceed()
            }
        }

    }

    companion object {
        fun trackLaunch() {
            // Sent from initData 5000 ms after launch, whichever branch it took.
            PaintTba.saveEvent(LaunchConfig.launchEvent())
        }
    }

    private val whiteColor: Int by lazy {
        ContextCompat.getColor(activity, R.color.white)
    }

    private val blackColor: Int by lazy {
        ContextCompat.getColor(activity, R.color.black)
    }


    private fun updateTextColor(progress: Float) {
        // The fraction blends per channel. Progress 0 gives white, 100 gives black, and 50 gives
        // the halfway grey.
        val currentColor = ArgbEvaluator().evaluate(progress / 100, whiteColor, blackColor) as Int
        mBinding.tvName.setTextColor(currentColor)
    }

    override fun initView() {
        super.initView()
        // The bar only reflects timer progress and cannot be dragged.
        mBinding.seekbar.setEnabled(false)
        PaintApp.isInBackground
    }

    override fun initListener() {}

    override fun initData() {
        // With no connect needed, the timer starts right away. Otherwise it waits for the service
        // callback.
        if (needsVpnConnect()) {
            connection.connect(activity, serviceCallback)
        } else {
            proceed()
        }
        Handler(Looper.getMainLooper()).postDelayed({ SplashActivity.trackLaunch() }, 5000)
    }

    override fun onPause() {
        super.onPause()
        // Pausing keeps onFinished from navigating while the screen is hidden. Disconnecting
        // releases the binding made in initData.
        timer.pause()
        connection.disconnect(activity)
    }

    /**
     * 判断是否需要连接 vpn
     */
    private fun needsVpnConnect(): Boolean {
        // prepare returns null only when VPN permission is already granted. All three conditions
        // must hold: permission granted, no active VPN, and auto-connect enabled.
        return VpnService.prepare(activity) == null && !VpnState.isActive && ConfigStore.isAutoConnect()

    }

    /**
     * 重置计时器，预加载页面数据，计时结束后进入主页
     */
    private fun proceed() {
        // Each call restarts the timer from zero, so progress begins only once the connect outcome
        // is known.
        timer.reset()
        loadingPage.prepare()
        AdLoader.getOrCreate("NA_HOME").init()
        InterstitialAdLoader.getOrCreate("PAGE_ENTER").prepare()
        InterstitialAdLoader.getOrCreate("PAGE_BACKUP").prepare()
    }

    private fun openMainActivity() {
        // The main screen opens in the completion lambda, after the interstitial flow finishes.
        loadingPage.show(activity, false) {
            openActivity(MainActivity::class.java)
        }
    }
}
