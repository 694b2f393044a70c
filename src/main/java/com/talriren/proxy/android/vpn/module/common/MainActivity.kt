/*
 * Runs the main screen. It shows the selected profile, starts a connection or opens the disconnect
 * step, and holds a service connection whose callback writes the service state and formatted
 * speeds into companion fields that any code can read. Connecting asks for the system VPN
 * permission when it is needed, then switches the profile, starts the service and opens the
 * process screen. Each resume refreshes the labels, binds the home native ad, and shows or
 * dismisses the confirm dialog depending on the pending and reconnecting flags.
 */
package com.talriren.proxy.android.vpn.module.common

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.MutableLiveData
import app.ads.AdLoader
import app.vpn.ui.VpnDialog
import app.vpn.ui.VpnState.INSTANCE as VpnState
import com.github.shadowsocks.Core
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.talriren.proxy.android.vpn.R
import com.talriren.proxy.android.vpn.base.BasicActivity
import com.talriren.proxy.android.vpn.base.PaintApp
import com.talriren.proxy.android.vpn.databinding.ActivityMainBinding
import com.talriren.proxy.android.vpn.module.vpn.ProcessActivity
import com.talriren.proxy.android.vpn.module.vpn.ProfilesActivity
import com.talriren.proxy.android.vpn.module.vpn.Steps
import java.util.Locale

/**
 * The main screen: the selected server, the connect button, and the VPN service's state and
 * speeds for the other screens.
 */
class MainActivity : BasicActivity<ActivityMainBinding>() {

    companion object {
        /**
         * Written by trafficUpdated below as formatted strings; observers get only the latest
         * value.
         */
        val downloadSpeed = MutableLiveData<String>()
        val uploadSpeed = MutableLiveData<String>()

        /** The last state the VPN service reported. */
        var serviceState = BaseService.State.Idle

        /**
         * End of the connect step: a connection the service reported as made becomes the active
         * one; otherwise the attempt is stopped.
         */
        fun onConnectFinished() {
            // serviceState is only changed by serviceCallback and starts as Idle, so with no
            // reported state the attempt is stopped; Connected makes the pending pick active and
            // refreshes the IP, while any other state stops the service.
            if (serviceState == BaseService.State.Connected) {
                VpnState.startWithPending()
                PaintApp.updateIp()
            } else {
                Core.stopService()
            }
        }

        /**
         * Thresholds are checked from largest down: 1572864 gives "1.5 MB/s", 2048 gives "2.0
         * KB/s", 512 gives "512 B/s"; Locale.US keeps a dot as the decimal separator on every
         * device locale.
         */
        fun formatRate(bytesPerSecond: Long): String = when {
            bytesPerSecond >= 1024 * 1024 -> String.format(Locale.US, "%.1f MB/s", bytesPerSecond / 1048576.0)
            bytesPerSecond >= 1024 -> String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1024.0)
            else -> "$bytesPerSecond B/s"
        }
    }

    private val connection = ShadowsocksConnection(true)

    init {
        // Set in init, which runs at construction, so the timeout is in place before initData
        // calls connect.
        connection.bandwidthTimeout = 3_000L
    }

    private val serviceCallback = object : ShadowsocksConnection.Callback {
        override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
            // Every state is stored before acting on it; only Stopped clears VpnState here, and
            // the switch to active happens in onConnectFinished.
            serviceState = state
            if (state == BaseService.State.Stopped) {
                VpnState.stop()
            }
        }

        override fun onServiceConnected(service: IShadowsocksService) {}

        override fun trafficUpdated(profileId: Long, txRate: Long, rxRate: Long) {
            // rxRate is shown as the download speed and txRate as the upload speed.
            downloadSpeed.value = formatRate(rxRate)
            uploadSpeed.value = formatRate(txRate)
        }
    }

    private val vpnPermission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Only RESULT_OK connects; a denied prompt ends here and leaves the VPN as it was.
        if (it.resultCode == Activity.RESULT_OK) connect()
    }

    override fun initListener() {
        super.initListener()
        mBinding.tvServer.setOnClickListener {
            startActivity(Intent(activity, ProfilesActivity::class.java))
        }
        mBinding.btnConnect.setOnClickListener {
            // An active VPN is not stopped here; the disconnect goes through the process screen's
            // scan step.
            if (VpnState.isActive) {
                ProcessActivity.startProcess(activity, Steps.StepDisconnectScan)
            } else {
                // VpnService.prepare returns an intent while the app lacks VPN consent and null
                // once it is granted, in which case the else branch connects at once.
                val intent = VpnService.prepare(activity)
                if (intent != null) {
                    // Coming back from the permission prompt shows no splash.
                    PaintApp.isSplashEnabled = false
                    vpnPermission.launch(intent)
                } else {
                    connect()
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        connection.connect(activity, serviceCallback)
    }

    override fun onResume() {
        super.onResume()
        mBinding.tvServer.text = VpnState.selectedProfile?.name
        mBinding.btnConnect.setText(if (VpnState.isActive) R.string.disconnect else R.string.connect)
        // Rebinding on every resume points the loader at this layoutAd again, since show clears
        // its target after each use; isInteractive is checked when show runs, so an ad that loads
        // while the screen is paused stays in the holder, and reload false requests nothing after
        // showing.
        AdLoader.getOrCreate("NA_HOME").bind(mBinding.layoutAd, false) { isInteractive() }
        val picked = VpnState.isPending() || VpnState.isReconnecting()
        val shown = supportFragmentManager.findFragmentByTag("vpn") as VpnDialog?
        if (!picked) {
            // A dialog with no pick behind it (one the system restored after the process ended)
            // would connect nothing.
            shown?.dismiss()
        } else if (shown == null) {
            // Read once when the dialog is made, so confirm acts on the state at that time: a
            // reconnect first stops the service and VpnState, then connects; cancel clears both
            // flags. An already shown "vpn" dialog is kept, so resumes never stack two.
            val reconnecting = VpnState.isReconnecting()
            VpnDialog.FACTORY.create({
                if (reconnecting) {
                    Core.stopService()
                    VpnState.stop()
                }
                connect()
            }, {
                VpnState.setPending(false)
                VpnState.setReconnecting(false)
            }).show(supportFragmentManager, "vpn")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        connection.disconnect(activity)
    }

    private fun connect() {
        // With no selected profile nothing starts and the process screen does not open; otherwise
        // the profile is switched before the service is started.
        val profile = VpnState.selectedProfile ?: return
        Core.switchProfile(profile.id)
        Core.startService()
        ProcessActivity.startProcess(activity, Steps.StepConnectScan)
    }
}
