// Stand-in for Firebase Remote Config's Kotlin helpers: instance, settings builder and value lookup
// for the local-file config in FirebaseRemoteConfig.
package com.google.firebase.remoteconfig

import com.google.firebase.Firebase

private val instance by lazy { FirebaseRemoteConfig() }

/**
 * The single remote config instance.
 */
val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = instance

/**
 * Builds settings, e.g. `remoteConfigSettings { minimumFetchIntervalInSeconds = 1L }` for a
 * one-second minimum fetch interval.
 */
fun remoteConfigSettings(
    init: FirebaseRemoteConfigSettings.Builder.() -> Unit
): FirebaseRemoteConfigSettings =
    FirebaseRemoteConfigSettings.Builder().apply(init).build()

/**
 * The active value for [key].
 */
operator fun FirebaseRemoteConfig.get(key: String): FirebaseRemoteConfigValue =
    FirebaseRemoteConfigValue(value(key))
