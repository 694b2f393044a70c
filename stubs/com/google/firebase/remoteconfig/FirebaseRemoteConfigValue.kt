// Stand-in for Firebase Remote Config's value object: one key's active value.
package com.google.firebase.remoteconfig

/**
 * One config value as read by [FirebaseRemoteConfig.get]; [raw] is null when the key is missing.
 */
class FirebaseRemoteConfigValue internal constructor(private val raw: String?) {

    /**
     * The value as a number (a decimal is truncated), or 0 when missing or not a number.
     */
    fun asLong(): Long {
        val text = raw?.trim() ?: return 0L
        return text.toLongOrNull() ?: text.toDoubleOrNull()?.takeIf { it.isFinite() }?.toLong() ?: 0L
    }

    /**
     * The value as text, or "" when missing.
     */
    fun asString(): String = raw ?: ""
}
