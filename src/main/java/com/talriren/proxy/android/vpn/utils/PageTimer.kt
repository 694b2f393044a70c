/*
 * A main-thread progress timer. start posts a runnable that reruns every 20 ms, adds to
 * elapsedTime and reports elapsed time over secondLimit as a percentage. Up to firstSeconds it
 * advances at real speed. After that it asks event on each tick, and a true result makes time
 * advance five times faster. Past the second limit it calls onFinished and stops posting. pause
 * removes the pending tick but keeps elapsedTime, so start resumes from there; reset zeroes it.
 */
package com.talriren.proxy.android.vpn.utils

import android.os.Handler
import android.os.Looper
import common.PageTimerCallback

class PageTimer(
    firstSeconds: Int,
    secondSeconds: Int,
    private var event: () -> Boolean = { true },
    private var callback: PageTimerCallback? = null
) {
    private val tickInterval = 20L

    private val ticker: Runnable  // 计时器任务

    private var elapsedTime = 0L // 计时的毫秒时间

    private val firstLimit: Long

    private val secondLimit: Long

    private val handler = Handler(Looper.getMainLooper())

    private var paused: Boolean = false // 暂停进度

    private var finished: Boolean = false // 计时结束

    init {
        firstLimit = firstSeconds * 1000L
        secondLimit = secondSeconds * 1000L
        ticker = object : Runnable {
            override fun run() {
                if (elapsedTime > firstLimit) {
                    if (elapsedTime > secondLimit) {
                        notifyFinished()
                        return
                    }
                    if (!event()) {
                        elapsedTime += tickInterval
                        // With secondSeconds = 10, secondLimit is 10000 ms, so an elapsedTime of
                        // 2500 reports 25.0.
                        val progress = elapsedTime.toFloat() / secondLimit * 100
                        callback?.onProgress(progress)
                    } else {
                        // Each fast tick adds 100 ms. The >= check here finishes at exactly
                        // secondLimit, while the slow path finishes only on a later tick through
                        // the > check above.
                        elapsedTime += tickInterval * 5
                        if (elapsedTime >= secondLimit) {
                            notifyFinished()
                            return
                        }
                        val progress = elapsedTime.toFloat() / secondLimit * 100
                        callback?.onProgress(progress)
                    }
                } else {
                    elapsedTime += tickInterval
                    val progress = elapsedTime.toFloat() / secondLimit * 100
                    callback?.onProgress(progress)
                }
                handler.postDelayed(this, tickInterval)
            }
        }
    }

    private fun notifyFinished() {
        finished = true
        callback?.onFinished()
    }

    fun pause() {
        paused = true
        handler.removeCallbacks(ticker)
    }

    fun reset() {
        finished = false
        paused = false
        handler.removeCallbacks(ticker)
        start()
    }

    fun start() {
        if (finished) return
        if (!paused)
            elapsedTime = 0
        handler.post(ticker)
        finished = false
    }

    fun setListeners(event: () -> Boolean, callback: PageTimerCallback) {
        this.event = event
        this.callback = callback
    }
}
