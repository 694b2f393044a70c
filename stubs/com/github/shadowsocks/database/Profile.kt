// Stand-in for the shadowsocks VPN core's server profile: one server's connection settings.
package com.github.shadowsocks.database

/**
 * One server entry; [id] is given by [ProfileManager.createProfile].
 */
class Profile {
    var id: Long = 0
    var name: String? = null
    var host: String = ""
    var remotePort: Int = 8388
    var password: String = ""
    var method: String = ""
}
