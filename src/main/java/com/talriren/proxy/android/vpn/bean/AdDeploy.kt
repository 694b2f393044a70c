/*
 * Holds one ad slot's settings and hands out its ad ids in order, going through the list again up
 * to retryMax more times.
 */
package com.talriren.proxy.android.vpn.bean

import config.ConfigStore

class AdDeploy(var label: String = "") {
    var click = 0
    var ids: List<String> = emptyList()
    var show = 0
    var switch = "on"

    private var currentIndex = 0
    private var currentRetry = 0
    private var retryMax = 1

    fun emptyIds(): Boolean {
        return ids.isEmpty() || ids.all { it.isEmpty() }
    }

    /**
     * For example, with ids [a, b] and retryMax 1, calls return a, b, a, b, then null until
     * resetCount is called.
     */
    fun getId(): String? {
        if (ids.isNullOrEmpty()) return null
        return if (currentIndex < ids.size) {
            ids[currentIndex++]
        } else if (currentRetry < retryMax) {
            ++currentRetry
            currentIndex = 0
            getId()
        } else null
    }

    fun on(): Boolean {
        // Any switch value other than "on" or "off" defers to ConfigStore.
        return when (switch) {
            "on" -> true
            "off" -> false
            else -> ConfigStore.isSwitchOn()
        }
    }

    fun resetCount(retryMax: Int = 1) {
        this.retryMax = retryMax
        currentRetry = 0
        currentIndex = 0
    }
}
