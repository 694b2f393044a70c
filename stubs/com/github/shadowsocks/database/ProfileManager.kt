// Stand-in for the shadowsocks VPN core's profile store: profiles kept in memory, not in a database.
package com.github.shadowsocks.database

/**
 * In-memory profile store. Ids count up from 1 and are not reused after [clear].
 */
object ProfileManager {
    private val profiles = LinkedHashMap<Long, Profile>()
    private var nextId = 1L

    /**
     * A snapshot of every profile in creation order; empty (never null) when there are none.
     */
    @Synchronized
    fun getAllProfiles(): List<Profile>? = profiles.values.toList()

    /**
     * Removes every profile.
     */
    @Synchronized
    fun clear() {
        profiles.clear()
    }

    /**
     * Stores [profile] under a fresh id, which is written into it, and returns it.
     */
    @Synchronized
    fun createProfile(profile: Profile): Profile {
        profile.id = nextId++
        profiles[profile.id] = profile
        return profile
    }

    /**
     * The profile with [id], or null when there is none.
     */
    @Synchronized
    fun getProfile(id: Long): Profile? = profiles[id]
}
