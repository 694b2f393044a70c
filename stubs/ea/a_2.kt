// Stand-in for Firebase Remote Config's Kotlin helpers (shrunk names kept): instance, settings
// builder and value lookup for the local-file config in ca.f_2.
package ea

import ca.RemoteSettings
import ca.RemoteValue
import ca.f_2
import com.google.firebase.Firebase

/**
 * Entry points to the remote config.
 */
object a_2 {
    private val instance by lazy { f_2() }

    /**
     * The single remote config instance.
     */
    @Suppress("UNUSED_PARAMETER")
    fun b(firebase: Firebase): f_2 = instance

    /**
     * Builds settings, e.g. `c { d(1L) }` for a one-second minimum fetch interval.
     */
    fun c(init: RemoteSettings.Builder.() -> Unit): RemoteSettings =
        RemoteSettings.Builder().apply(init).build()

    /**
     * The active value for [key] in [config].
     */
    fun a(config: f_2, key: String): RemoteValue = RemoteValue(config.value(key))
}
