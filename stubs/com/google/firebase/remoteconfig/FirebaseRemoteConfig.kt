// Stand-in for Firebase Remote Config's config object: fetches its values from a local JSON file
// instead of Firebase's servers.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.io.File

/**
 * Remote config whose "server" is the JSON object file named by the system property
 * [SOURCE_PROPERTY]. Get the single instance from `Firebase.remoteConfig`.
 */
class FirebaseRemoteConfig internal constructor() {

    companion object {
        /** System property holding the path of the JSON file that [fetchAndActivate] fetches. */
        const val SOURCE_PROPERTY = "remote.config"
    }

    @Volatile
    private var values: Map<String, String> = emptyMap()

    /**
     * Accepts [settings] at once. The minimum fetch interval is not enforced, since reading a local
     * file costs nothing.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> =
        Tasks.forResult(null)

    /**
     * Fetches and activates at once: reads the file, and on success replaces all values and
     * succeeds with true. Without the property, or with an unreadable or invalid file, the task
     * fails and the old values stay.
     */
    fun fetchAndActivate(): Task<Boolean> {
        val source = TaskCompletionSource<Boolean>()
        val path = System.getProperty(SOURCE_PROPERTY)
        if (path.isNullOrEmpty()) {
            source.setException(IllegalStateException("System property $SOURCE_PROPERTY is not set"))
            return source.task
        }
        try {
            val json = JSONObject(File(path).readText())
            val fetched = LinkedHashMap<String, String>()
            for (key in json.keys()) {
                val value = json.get(key)
                // Strings are kept as they are; numbers and nested JSON as their text.
                if (value != JSONObject.NULL) fetched[key] = value.toString()
            }
            values = fetched
            source.setResult(true)
        } catch (e: Exception) {
            source.setException(e)
        }
        return source.task
    }

    /** The active value for [key], or null when missing. */
    internal fun value(key: String): String? = values[key]
}
