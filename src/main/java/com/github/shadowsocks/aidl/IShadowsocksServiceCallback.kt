package com.github.shadowsocks.aidl

/**
 * What the VPN service reports to the app.
 */
interface IShadowsocksServiceCallback {
    fun stateChanged(state: Int, profileName: String?, msg: String?)
    fun trafficUpdated(profileId: Long, stats: TrafficStats)
}
