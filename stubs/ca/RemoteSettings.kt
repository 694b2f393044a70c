// Stand-in for Firebase Remote Config's settings: only the minimum fetch interval.
package ca

/**
 * Settings applied with [f_2.r]; build them with `ea.a_2.c`.
 */
class RemoteSettings internal constructor(val minimumFetchIntervalSeconds: Long) {

    companion object {
        /** 12 hours, used until settings are applied. */
        const val DEFAULT_FETCH_INTERVAL_SECONDS = 12 * 60 * 60L
    }

    class Builder internal constructor() {
        private var minimumFetchIntervalSeconds = DEFAULT_FETCH_INTERVAL_SECONDS

        /**
         * Sets the minimum fetch interval in seconds.
         */
        fun d(seconds: Long) {
            minimumFetchIntervalSeconds = seconds
        }

        internal fun build() = RemoteSettings(minimumFetchIntervalSeconds)
    }
}
