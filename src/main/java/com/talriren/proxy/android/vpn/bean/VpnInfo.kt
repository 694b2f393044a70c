package com.talriren.proxy.android.vpn.bean

/** One server of the server list: the profile's host and its display name. */
class VpnInfo(var host: String = "", var name: String = "")
