package com.talriren.tba.net

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.HttpURLConnection
import java.net.URL

/** Posts event uploads off the main thread. */
object NetManager {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * POSTs body as JSON on the IO dispatcher; onSuccess on HTTP 200, onFail on anything else or
     * an exception, both on the main looper.
     */
    fun post(url: String, body: String, onFail: () -> Unit, onSuccess: () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val success = try {
                val conn = URL(url).openConnection() as HttpURLConnection
                try {
                    conn.requestMethod = "POST"
                    conn.connectTimeout = 10000
                    conn.readTimeout = 10000
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json")
                    conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                    conn.responseCode == 200
                } finally {
                    conn.disconnect()
                }
            } catch (e: Exception) {
                false
            }
            mainHandler.post { if (success) onSuccess() else onFail() }
        }
    }
}
