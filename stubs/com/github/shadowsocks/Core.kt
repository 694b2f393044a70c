// Stand-in for the shadowsocks VPN core's entry point: runs no tunnel, only walks the connection
// states and shows the ongoing notification.
package com.github.shadowsocks

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import kotlin.reflect.KClass

/**
 * VPN core. [startService] starts and [stopService] stops; each state change is posted to the main
 * looper, then set as [state] and passed to every connected [ShadowsocksConnection].
 */
object Core {
    private const val CHANNEL_ID = "service-vpn"
    private const val NOTIFICATION_ID = 1

    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val connections = LinkedHashSet<ShadowsocksConnection>()
    private var app: Application? = null
    private var notifyIcon = 0
    private var receiver: KClass<out BroadcastReceiver>? = null
    private var selected: Profile? = null
    private var running: Profile? = null

    /**
     * The last state passed to the connections; Idle until the first change.
     */
    var state: BaseService.State = BaseService.State.Idle
        private set

    /** Id of the profile being run, or 0. */
    internal val profileId: Long get() = running?.id ?: 0L

    /** Name of the profile being run, or null. */
    internal val profileName: String? get() = running?.name

    /**
     * Keeps the app, the notification's small icon and the receiver its tap is broadcast to.
     */
    fun init(app: Application, notifyIcon: Int, receiver: KClass<out BroadcastReceiver>) {
        this.app = app
        this.notifyIcon = notifyIcon
        this.receiver = receiver
    }

    /**
     * Selects the profile [startService] will run; an unknown id clears the selection.
     */
    fun switchProfile(id: Long) {
        selected = ProfileManager.getProfile(id)
    }

    /**
     * Starts: Connecting, then Connected with the selected profile's name and the notification
     * shown. With no profile selected it ends Stopped with a message instead.
     */
    fun startService() {
        val profile = selected
        post(BaseService.State.Connecting, profile?.name, null)
        if (profile == null) {
            post(BaseService.State.Stopped, null, "No profile selected")
            return
        }
        handler.post {
            running = profile
            showNotification(profile)
            change(BaseService.State.Connected, profile.name, null)
        }
    }

    /**
     * Stops: Stopping, then Stopped with the notification removed. Harmless when not running.
     */
    fun stopService() {
        post(BaseService.State.Stopping, running?.name, null)
        handler.post {
            val name = running?.name
            running = null
            cancelNotification()
            change(BaseService.State.Stopped, name, null)
        }
    }

    internal fun register(connection: ShadowsocksConnection) {
        synchronized(connections) { connections.add(connection) }
    }

    internal fun unregister(connection: ShadowsocksConnection) {
        synchronized(connections) { connections.remove(connection) }
    }

    private fun post(newState: BaseService.State, profileName: String?, msg: String?) {
        handler.post { change(newState, profileName, msg) }
    }

    /** Runs on the main looper. */
    private fun change(newState: BaseService.State, profileName: String?, msg: String?) {
        state = newState
        val targets = synchronized(connections) { connections.toList() }
        for (connection in targets) {
            // A callback may disconnect another connection while this loop runs.
            val stillConnected = synchronized(connections) { connection in connections }
            if (stillConnected) connection.onStateChanged(newState, profileName, msg)
        }
    }

    private fun showNotification(profile: Profile) {
        val app = app ?: return
        val receiver = receiver ?: return
        val manager = app.getSystemService(NotificationManager::class.java) ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "VPN service", NotificationManager.IMPORTANCE_LOW)
            )
        }
        val contentIntent = PendingIntent.getBroadcast(
            app, 0, Intent(app, receiver.java), PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(app, CHANNEL_ID)
            .setSmallIcon(notifyIcon)
            .setContentTitle(profile.name)
            .setContentIntent(contentIntent)
            .setOngoing(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }

    private fun cancelNotification() {
        app?.getSystemService(NotificationManager::class.java)?.cancel(NOTIFICATION_ID)
    }
}
