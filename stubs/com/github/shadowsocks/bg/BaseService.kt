// Stand-in for the shadowsocks VPN core's background service: only its connection states.
package com.github.shadowsocks.bg

/**
 * Holds the [State] values the VPN core reports.
 */
object BaseService {
    enum class State {
        Idle,
        Connecting,
        Connected,
        Stopping,
        Stopped,
    }
}
