// Stand-in for the shadowsocks VPN core's service binder interface: a marker handed to callbacks.
package com.github.shadowsocks.aidl

/**
 * What [ShadowsocksConnection.Callback.onServiceConnected] receives; it has no members.
 */
interface IShadowsocksService
