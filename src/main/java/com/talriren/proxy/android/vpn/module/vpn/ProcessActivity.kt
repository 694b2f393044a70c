/*
 * Runs a two-phase progress screen: first a scan phase, then a connect, disconnect or speed phase,
 * each driven by one shared PageTimer and each closed by an interstitial ad. The shared static
 * currentStep picks the phase, the labels and the ad slot. startProcess sets it before the screen
 * opens, and initView starts with stepScan. When the scan ends, stepScan hands off to stepNext,
 * which opens ResultActivity or SpeedActivity. onPause uses currentStep to roll back VPN state if
 * the user leaves mid-phase.
 */
package com.talriren.proxy.android.vpn.module.vpn

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.view.animation.LinearInterpolator
import app.ads.AdLoader
import app.ads.InterstitialAdLoader
import app.vpn.ui.VpnState.INSTANCE as VpnState
import com.github.shadowsocks.Core
import com.talriren.proxy.android.vpn.R
import com.talriren.proxy.android.vpn.base.BasicActivity
import com.talriren.proxy.android.vpn.databinding.ActivityProcessBinding
import com.talriren.proxy.android.vpn.module.common.MainActivity
import com.talriren.proxy.android.vpn.utils.PageTimer
import common.PageTimerCallback

class ProcessActivity : BasicActivity<ActivityProcessBinding>() {
    /**
     * Both loaders are looked up by the same keys that startProcess prepares, so they are ready by
     * the time each phase finishes.
     */
    private val pageScan = InterstitialAdLoader.getOrCreate("PAGE_SCAN")
    private val pageConnect = InterstitialAdLoader.getOrCreate("PAGE_CONNECT")

    /**
     * One timer serves both phases; each phase installs new listeners on it and resets it rather
     * than creating a new timer.
     */
    private val timer: PageTimer by lazy {
        PageTimer(5, 20)
    }

    override fun initView() {
        super.initView()
        ObjectAnimator.ofFloat(mBinding.pic, "rotation", 0f, 360f).also {
            it.duration = 1000
            // Repeats forever; with a linear interpolator each 1000 ms turn runs at constant speed,
            // so the loop seam does not stutter.
            it.repeatCount = ValueAnimator.INFINITE
            it.interpolator = LinearInterpolator()
            it.start()
        }
        // currentStep was already set by startProcess, so the scan phase reads it to choose its
        // labels and ad.
        stepScan()
    }

    /**
     * The empty body means the safety-back path does nothing on this screen.
     */
    override fun onSafetyBack() {
    }

    override fun onPause() {
        super.onPause()
        timer.pause()
        // Both finish handlers set currentStep to StepNone before showing an ad, so a pause caused
        // by that ad falls through to else and leaves the VPN alone.
        when (currentStep) {
            Steps.StepConnectScan, Steps.StepConnect -> {
                Core.stopService()
                VpnState.setPending(true)
            }

            Steps.StepDisconnectScan, Steps.StepDisconnect -> {
                VpnState.setReconnecting(true)
            }

            else -> {}
        }
    }

    /**
     * Runs the second phase: it shows the progress for step, then on finish runs callback, shows
     * PAGE_CONNECT and opens clz.
     */
    private fun <C : Activity> stepNext(
        step: Steps,
        clz: Class<C>,
        callback: () -> Unit
    ) {
        currentStep = step
        updateView()
        // The first argument is a condition on the PAGE_CONNECT loader, evaluated by PageTimer.
        timer.setListeners({ pageConnect.isIdle() },
            object : PageTimerCallback {
                override fun onProgress(progress: Float) {
                    updateStatus(progress.toInt())
                    // Checked on every progress update above 80, so Core.stopService() may be reached
                    // more than once during one disconnect; stops the core after either way of
                    // connecting (the connect steps or the splash's auto-connect).
                    if (step == Steps.StepDisconnect && progress > 80 && VpnState.isActive()) {
                        Core.stopService()
                    }
                }

                override fun onFinished() {
                    updateStatus(100)
                    callback.invoke()
                    // Cleared after callback so that onPause, triggered when the ad covers this
                    // screen, takes no rollback branch.
                    currentStep = Steps.StepNone
                    pageConnect.show(activity) {
                        openActivity(clz)
                    }
                }
            })
        // Reset comes after setListeners, so whatever it starts reports to these callbacks and not
        // to the scan ones.
        timer.reset()
    }

    private fun stepScan() {
        updateView()
        timer.setListeners({ pageScan.isIdle() },
            object : PageTimerCallback {
                override fun onProgress(progress: Float) {
                    updateStatus(progress.toInt())
                }

                override fun onFinished() {
                    updateStatus(100)
                    // The scan step is saved here, because clearing currentStep below would
                    // otherwise lose which second phase to run.
                    val nowStep = currentStep
                    currentStep = Steps.StepNone

                    // The follow-up phase starts only inside the ad's completion block, after the
                    // scan interstitial has been dealt with.
                    pageScan.show(activity) {
                        // These warm up loaders used after this screen; ProfilesActivity also
                        // shows PAGE_OUT on back.
                        AdLoader.getOrCreate("NA_RESULT").init()
                        InterstitialAdLoader.getOrCreate("PAGE_OUT").prepare()
                        // Restored only now, so any onPause while the ad was up saw StepNone.
                        currentStep = nowStep
                        when (currentStep) {
                            Steps.StepConnectScan -> {
                                stepNext(
                                    Steps.StepConnect,
                                    ResultActivity::class.java
                                ) {
                                    MainActivity.onConnectFinished()
                                }
                            }

                            Steps.StepDisconnectScan -> {
                                stepNext(
                                    Steps.StepDisconnect,
                                    ResultActivity::class.java
                                ) { }
                            }

                            Steps.StepSpeedScan -> {
                                stepNext(
                                    Steps.StepSpeed,
                                    SpeedActivity::class.java
                                ) { }
                            }

                            else -> {}
                        }
                    }
                }
            }
        )
        timer.reset()
    }

    /**
     * The value is truncated from the float progress: 50.9 becomes 50, which still shows "Proxy
     * Detecting...50%". A value of 51 switches to "Proxy Confirming...51%". With StepNone nothing
     * is changed.
     */
    private fun updateStatus(int: Int = 0) {
        when (currentStep) {
            Steps.StepConnectScan, Steps.StepDisconnectScan -> {
                mBinding.toolbar.title = "Scan"
                mBinding.tvStatus.text = (if (int <= 50) {
                    "Proxy Detecting..."
                } else {
                    "Proxy Confirming..."
                }) + "$int%"
            }

            Steps.StepSpeedScan -> {
                mBinding.toolbar.title = "Initialize"
                mBinding.tvStatus.text = (if (int <= 50) {
                    "Server Initialing..."
                } else {
                    "Server Analyzing..."
                }) + "$int%"
            }

            Steps.StepConnect -> {
                mBinding.toolbar.title = "Connect"
                mBinding.tvStatus.text = "Proxy Connecting..." + "$int%"
            }

            Steps.StepDisconnect -> {
                mBinding.toolbar.title = "Disconnect"
                mBinding.tvStatus.text = "Proxy Disconnecting..." + "$int%"
            }

            Steps.StepSpeed -> {
                mBinding.toolbar.title = "Testing"
                mBinding.tvStatus.text = "Server Testing..." + "$int%"
            }

            else -> return
        }
    }

    /**
     * Calls updateStatus with the default 0, so each phase's text starts at 0%.
     */
    private fun updateView() {
        updateStatus()
        when (currentStep) {
            // All three scan steps share one icon and the NA_SCAN ad. The later steps share the
            // connecting icon and NA_CONNECT.
            Steps.StepConnectScan, Steps.StepDisconnectScan, Steps.StepSpeedScan -> {
                mBinding.pic.setImageResource(R.mipmap.ic_scanning)
                AdLoader.getOrCreate("NA_SCAN")
                    .bind(mBinding.layoutAd, false) { isInteractive() }
            }

            Steps.StepConnect -> {
                mBinding.pic.setImageResource(R.mipmap.ic_new_connecting)
                AdLoader.getOrCreate("NA_CONNECT")
                    .bind(mBinding.layoutAd, false) { isInteractive() }
            }

            Steps.StepDisconnect -> {
                mBinding.pic.setImageResource(R.mipmap.ic_new_connecting)
                AdLoader.getOrCreate("NA_CONNECT")
                    .bind(mBinding.layoutAd, false) { isInteractive() }
            }

            Steps.StepSpeed -> {
                mBinding.pic.setImageResource(R.mipmap.ic_new_connecting)
                AdLoader.getOrCreate("NA_CONNECT")
                    .bind(mBinding.layoutAd, false) { isInteractive() }
            }

            else -> return
        }
    }

    companion object {
        /**
         * Kept in the companion so that startProcess can set it before any instance exists. It is
         * shared by every instance and outlives the activity.
         */
        var currentStep = Steps.StepNone

        /**
         * Loads both native ad slots and prepares both interstitials before navigating, then
         * stores step and opens this screen once the PAGE_ENTER ad completes.
         */
        fun startProcess(activity: Activity, step: Steps) {
            AdLoader.getOrCreate("NA_SCAN").init()
            AdLoader.getOrCreate("NA_CONNECT").init()
            InterstitialAdLoader.getOrCreate("PAGE_SCAN").prepare()
            InterstitialAdLoader.getOrCreate("PAGE_CONNECT").prepare()

            currentStep = step
            InterstitialAdLoader.getOrCreate("PAGE_ENTER").show(activity) {
                activity.startActivity(Intent(activity, ProcessActivity::class.java))
            }
        }
    }
}
