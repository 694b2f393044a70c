/*
 * Gathers stateless helpers: a lazily resolved clipboard, a blocking public-IP lookup, dp and
 * screen-width conversions, asset text loading, random picking and a Play Store launcher. The
 * clipboard and readAssetText reach the app through PaintApp.instance, so it must be set before
 * they are first used. fetchPublicIp and readAssetText return an empty string on failure instead
 * of throwing.
 */
@file:JvmName("UtilsKt")

package com.talriren.proxy.android.vpn.utils

import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import com.talriren.proxy.android.vpn.base.PaintApp
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONException

/**
 * Resolved once, on first access, and the same manager is returned on every later access.
 */
val clipboard: Lazy<ClipboardManager> =
    lazy { PaintApp.instance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager }

/**
 * Blocks for up to 3 s connecting plus 3 s per read, then returns the body with line breaks
 * dropped, or an empty string on any non-200 status or exception.
 */
fun fetchPublicIp(): String {
    return try {
        val mURL = URL("https://ifconfig.me/ip") //网站地址
        val conn: HttpURLConnection = mURL.openConnection() as HttpURLConnection
        conn.setRequestMethod("GET")
        conn.setReadTimeout(3000)
        conn.setConnectTimeout(3000)
        if (conn.getResponseCode() == 200) {
            val input: InputStream = conn.getInputStream()
            val stringBuilder = StringBuilder()
            val reader = BufferedReader(InputStreamReader(input))
            var str: String? = null
            // use closes the reader, and the stream under it, even when a read fails.
            reader.use {
                while (reader.readLine().also { str = it } != null) {
                    stringBuilder.append(str)
                }
            }
            stringBuilder.toString()
        } else {
            ""
        }
    } catch (e: Exception) {
        ""
    }
}

/**
 * Both values are evaluated before the call, so unlike an if expression neither branch is skipped.
 */
fun <T> selectValue(predicate: Boolean, positive: T, negative: T): T {
    return if (predicate) positive else negative
}

fun dpToPx(context: Context, dpValue: Float): Int {
    val scale = context.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
    // 0.5 = 28.
    return (dpValue * scale + 0.5f).toInt()
}

fun readAssetText(asset: String): String {
    var text = ""
    try {
        val assetManager = PaintApp.instance.assets
        val inputReader = InputStreamReader(assetManager.open(asset), "UTF-8")
        val bufReader = BufferedReader(inputReader)
        var line: String? = null
        val stringBuilder = StringBuilder()
        // The lambda assigns and returns the line, so the loop ends at end of stream; lines are
        // joined without their terminators, so a multi-line asset comes back as one line.
        while ({ line = bufReader.readLine(); line }() != null) {
            stringBuilder.append(line)
        }
        bufReader.close()
        inputReader.close()
        text = stringBuilder.toString()
    } catch (e: IOException) {
        e.printStackTrace()
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return text
}

fun getScreenWidth(context: Context, inDp:Boolean): Int {
    val manager: WindowManager =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outMetrics: DisplayMetrics = DisplayMetrics()
    manager.defaultDisplay.getMetrics(outMetrics)
    // Dividing by density and rounding converts pixels to dp: 1080 px at density 2.75 is 392.7,
    // and adding 0.5 then truncating gives 393.
    return if(inDp){
        (outMetrics.widthPixels/outMetrics.density+0.5f).toInt()
    } else {
        outMetrics.widthPixels
    }

}

fun <T> pickRandom(list: List<T>?): T? {
    if(list == null || list.isEmpty()) return null
    // Math.random lies in [0, 1), so the index runs from 0 to size - 1; with 3 items, 0.9 gives
    // index 2.
    val randomIndex = (Math.random() * list.size).toInt()
    return list.get(randomIndex)
}

/**
 * Prefers the market URI bound to the Play Store package, then falls back to the web details page,
 * and does nothing if neither resolves to an activity.
 */
fun openPlayStore(it: Context) {
    try {
        var intent = Intent(Intent.ACTION_VIEW)
        intent.setData(Uri.parse("market://details?id=" + it.getPackageName()))
        intent.setPackage("com.android.vending")
        if (intent.resolveActivity(it.getPackageManager()) != null) {
            it.startActivity(intent)
        } else {
            intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(
                "https://play.google.com/store/apps/details?id=" + it.getPackageName()
            ))
            if (intent.resolveActivity(it.getPackageManager()) != null) {
                it.startActivity(intent)
            }
        }
    } catch (e: ActivityNotFoundException) {
        Log.d("toGooglePlay", "GoogleMarket Intent not found")
    }
}
