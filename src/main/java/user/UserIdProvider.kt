package user

import android.content.Context
import android.content.SharedPreferences
import com.talriren.tba.PaintTba
import java.util.UUID

/**
 * Keeps the user id and whether the install event was reported; reads PaintTba.instance, so
 * PaintTba.init must have run.
 */
object UserIdProvider {
    private const val KEY_USER_ID = "user_id"
    private const val KEY_INSTALL_REPORTED = "install_reported"

    private val prefs: SharedPreferences by lazy {
        PaintTba.instance.getSharedPreferences(PaintTba.instance.packageName + ".user", Context.MODE_PRIVATE)
    }

    /** A random UUID made on first call and kept. */
    fun getUserId(): String {
        prefs.getString(KEY_USER_ID, null)?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_USER_ID, id).apply()
        return id
    }

    /** Marks the install event as reported, so it is never sent again. */
    fun cleanUserId() {
        prefs.edit().putBoolean(KEY_INSTALL_REPORTED, true).apply()
    }

    /** True once the install event was reported. */
    fun cacheOldInstall(): Boolean {
        return prefs.getBoolean(KEY_INSTALL_REPORTED, false)
    }
}
