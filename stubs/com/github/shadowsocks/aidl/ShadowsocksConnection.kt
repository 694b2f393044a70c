// Stand-in for the shadowsocks VPN core's service connection: links a screen to Core in-process.
package com.github.shadowsocks.aidl

import android.content.Context
import android.net.TrafficStats
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService

/**
 * Delivers Core's state changes to one [Callback] between [connect] and [disconnect]. While the
 * state is Connected it also reports device traffic rates every [bandwidthTimeout] ms.
 * Everything runs in-process, so [listenForDeath] is kept but changes nothing.
 */
class ShadowsocksConnection(private val listenForDeath: Boolean) {

    /**
     * Receives the connection's events on the main looper.
     */
    interface Callback {
        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?)

        fun onServiceConnected(service: IShadowsocksService)

        /**
         * Rates are bytes per second over the last interval.
         */
        fun trafficUpdated(profileId: Long, txRate: Long, rxRate: Long) {}
    }

    /**
     * Milliseconds between traffic reports; 0 or less turns them off. Read when reporting starts.
     */
    var bandwidthTimeout: Long = 0L

    private val handler = Handler(Looper.getMainLooper())
    private val service = object : IShadowsocksService {}
    private var callback: Callback? = null
    private var lastTx = 0L
    private var lastRx = 0L
    private var lastTime = 0L
    private var polling = false

    private val trafficTask = object : Runnable {
        override fun run() {
            val cb = callback
            if (cb == null || Core.state != BaseService.State.Connected || bandwidthTimeout <= 0) {
                polling = false
                return
            }
            val tx = counter(TrafficStats.getTotalTxBytes())
            val rx = counter(TrafficStats.getTotalRxBytes())
            val now = SystemClock.elapsedRealtime()
            val elapsed = (now - lastTime).takeIf { it > 0 } ?: bandwidthTimeout
            val txRate = (tx - lastTx).coerceAtLeast(0) * 1000 / elapsed
            val rxRate = (rx - lastRx).coerceAtLeast(0) * 1000 / elapsed
            lastTx = tx
            lastRx = rx
            lastTime = now
            handler.postDelayed(this, bandwidthTimeout)
            cb.trafficUpdated(Core.profileId, txRate, rxRate)
        }
    }

    /**
     * Registers [callback] with Core, then calls its onServiceConnected and stateChanged with
     * Core's current state. A second connect without [disconnect] is ignored.
     */
    fun connect(context: Context, callback: Callback) {
        if (this.callback != null) return
        this.callback = callback
        Core.register(this)
        callback.onServiceConnected(service)
        // onServiceConnected may have disconnected already.
        if (this.callback === callback) {
            onStateChanged(Core.state, Core.profileName, null)
        }
    }

    /**
     * Unregisters from Core and stops traffic reports; no callbacks arrive after this.
     */
    fun disconnect(context: Context) {
        Core.unregister(this)
        callback = null
        stopPolling()
    }

    /**
     * Called by Core on the main looper for every state change.
     */
    internal fun onStateChanged(state: BaseService.State, profileName: String?, msg: String?) {
        val cb = callback ?: return
        if (state == BaseService.State.Connected) startPolling() else stopPolling()
        cb.stateChanged(state, profileName, msg)
    }

    private fun startPolling() {
        if (polling || bandwidthTimeout <= 0) return
        polling = true
        lastTx = counter(TrafficStats.getTotalTxBytes())
        lastRx = counter(TrafficStats.getTotalRxBytes())
        lastTime = SystemClock.elapsedRealtime()
        handler.postDelayed(trafficTask, bandwidthTimeout)
    }

    private fun stopPolling() {
        polling = false
        handler.removeCallbacks(trafficTask)
    }

    /** Unsupported (negative) counters count as 0. */
    private fun counter(value: Long): Long = if (value < 0) 0 else value
}
