package com.github.shadowsocks.aidl

/** Upload (tx) and download (rx) rates in bytes per second. */
data class TrafficStats(val txRate: Long = 0L, val rxRate: Long = 0L)
