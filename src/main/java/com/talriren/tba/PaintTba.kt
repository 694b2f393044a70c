/*
 * Queues analytics events in an ObjectBox store and posts them as JSON arrays to the configured
 * server. init must run first: it builds the store and box and arms a main-thread timer 10 s out.
 * Each tick (flushRunnable to uploadPending) posts up to 20 recent events, and both post callbacks
 * re-arm the timer, 30 s by default, so the cycle keeps running. uploadEvent sends one event
 * outside this cycle and never re-arms the timer.
 */
package com.talriren.tba

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.talriren.tba.data.EventParam
import com.talriren.tba.data.EventParam_
import com.talriren.tba.net.NetManager
import config.LaunchConfig
import config.MyObjectBox
import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.kotlin.and
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import user.UserIdProvider

object PaintTba {
    lateinit var instance: Application
    private lateinit var store: BoxStore
    private lateinit var eventBox: Box<EventParam>
    /**
     * Stays empty until the IO coroutine started by init returns.
     */
    var gaid = ""
    private var url = ""

    /**
     * Bound to the main looper, so scheduled flushes query the box on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val flushRunnable = Runnable { uploadPending() }

    /**
     * 初始化
     * @url 服务器地址
     * @getGaid 获取 gaid 的方法
     */
    fun init(i: Application, url: String, getGaid: () -> String) {
        instance = i
        this.url = url
        CoroutineScope(Dispatchers.IO).launch {
            gaid = getGaid()
        }
        store = MyObjectBox.builder().androidContext(i).build()
        eventBox = store.boxFor(EventParam::class.java)
        scheduleUpload(10000)
    }

    private fun uploadPending() {
        // 拿 48 小时内、失败次数小于 2 次的事件，按时间排序
        var pendingEvents = eventBox.query(
            EventParam_.date.between(System.currentTimeMillis() - 172800000, System.currentTimeMillis()) and
                    EventParam_.failCount.less(2)
        ).order(EventParam_.date).build().find()
        if (pendingEvents.isEmpty()) {
            // 没有待处理事件，再等一轮
            scheduleUpload()
            return
        }
        // 最多取前面的 20 个
        if (pendingEvents.size > 20) {
            pendingEvents = pendingEvents.filterIndexed { index, _ ->
                index < 20
            }
        }

        uploadList(pendingEvents, true)
    }

    /**
     * Also runs for events from uploadEvent, which were never stored, so put saves them here for
     * the first time.
     */
    private fun incrementFailCount(events: List<EventParam>) {
        events.forEach {
            it.failCount = it.failCount + 1
            eventBox.put(it)
        }
    }

    private fun removeSentEvents(events: List<EventParam>) {
        events.forEach {
            // An event from uploadEvent may never have been stored; runCatching keeps a failed
            // remove from stopping the loop over the rest.
            runCatching {
                eventBox.remove(it.id)
            }
            if (it.isInstall) UserIdProvider.cleanUserId()
        }
    }

    private fun uploadList(list: List<EventParam>, delayCheck: Boolean) {
        val body = JSONArray().also { array ->
            list.forEach {
                // An install event already reported is left out of the body; the rest still go.
                if (it.isInstall && UserIdProvider.cacheOldInstall()) return@forEach
                array.put(JSONObject(it.paramString))
            }
        }.toString()

        // Skipped install events stay in list, so they are removed or counted as failed along with
        // the rest, even when the body is an empty array.
        NetManager.post(url + LaunchConfig.uploadPath(), body, {
            incrementFailCount(list)
            if (delayCheck) {
                scheduleUpload()
            }
        }, {
            removeSentEvents(list)
            if (delayCheck) {
                scheduleUpload()
            }
        })
    }

    fun uploadEvent(param: Map<String, *>, isInstall: Boolean = false) {
        val event = EventParam(JSONObject(param).toString())
        if (isInstall) event.isInstall = true
        uploadList(listOf(event), false)
    }

    fun saveEvent(param: Map<String, *>) {
        val event = EventParam(JSONObject(param).toString())
        eventBox.put(event)
    }

    fun scheduleUpload(duration: Long = 30000) {
        // Removing first keeps at most one flush pending, however often this is called.
        handler.removeCallbacks(flushRunnable)
        handler.postDelayed(flushRunnable, duration)
    }

    /**
     * Runs the upload on the caller's thread, and the post callbacks then re-arm the timer.
     */
    fun flushNow() {
        handler.removeCallbacks(flushRunnable)
        uploadPending()
    }
}
