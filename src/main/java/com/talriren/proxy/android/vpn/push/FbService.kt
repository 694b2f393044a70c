/*
 * Turns an incoming Firebase Cloud Messaging message into a local notification that opens
 * MainActivity when tapped. On Android O and later it first registers a high-importance channel
 * named after the package, because notifications there need a channel. The message title is used
 * when present; otherwise the app name is used.
 */
package com.talriren.proxy.android.vpn.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.talriren.proxy.android.vpn.R
import com.talriren.proxy.android.vpn.module.common.MainActivity

class FbService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        // No notification is posted unless the message has a notification body; that body is
        // the notification's text below.
        message.notification?.body?.let { body ->
            val fcmChannel = packageName + ".Normal"
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose id already exists does not change its importance, so
            // repeating this on every message does not reset user choices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    fcmChannel,
                    "Normal",
                    NotificationManager.IMPORTANCE_HIGH
                )
                channel.description = "none"
                notificationManager.createNotificationChannel(channel)
            }
            val intent = Intent(this, MainActivity::class.java)
            // The pending intent is marked immutable because Android 12 and later require a
            // mutability flag.
            val pendingIntent = PendingIntent.getActivity(
                this,
                17622,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
            val notification = NotificationCompat.Builder(this, fcmChannel)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(
                    message.notification?.title
                        ?: getString(R.string.app_name)
                )
                .setContentIntent(pendingIntent)
                .setContentText(body)
                .setAutoCancel(true)
                .build()
            // Every message uses the same notification id, so each new one replaces the previous
            // notification instead of stacking.
            notificationManager.notify(999, notification)
        }
    }
}
