// Stand-in for Firebase Remote Config's settings: only the minimum fetch interval.
package com.google.firebase.remoteconfig

/**
 * Settings applied with [FirebaseRemoteConfig.setConfigSettingsAsync]; build them with
 * [remoteConfigSettings].
 */
class FirebaseRemoteConfigSettings internal constructor(val minimumFetchIntervalInSeconds: Long) {

    companion object {
        /** 12 hours, the builder's default. */
        const val DEFAULT_FETCH_INTERVAL_SECONDS = 12 * 60 * 60L
    }

    class Builder internal constructor() {
        /** The minimum fetch interval in seconds. */
        var minimumFetchIntervalInSeconds = DEFAULT_FETCH_INTERVAL_SECONDS

        internal fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
