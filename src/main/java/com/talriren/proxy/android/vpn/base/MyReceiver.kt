package com.talriren.proxy.android.vpn.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.talriren.proxy.android.vpn.module.common.MainActivity

/**
 * Receives the tap on the VPN's ongoing notification and opens the main screen.
 */
class MyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
