package com.github.shadowsocks.aidl

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

/**
 * The VPN service's binder interface. Service and app run in one process here, so the binder is
 * always local and calls go straight to the service's object.
 */
interface IShadowsocksService : IInterface {
    /** The service's state as an index into VpnState. */
    val state: Int

    fun registerCallback(cb: IShadowsocksServiceCallback)
    fun unregisterCallback(cb: IShadowsocksServiceCallback)
    fun startListeningForBandwidth(cb: IShadowsocksServiceCallback, timeout: Long)
    fun stopListeningForBandwidth(cb: IShadowsocksServiceCallback)

    abstract class Stub : Binder(), IShadowsocksService {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            private const val DESCRIPTOR = "com.github.shadowsocks.aidl.IShadowsocksService"

            fun asInterface(binder: IBinder?) = binder?.queryLocalInterface(DESCRIPTOR) as IShadowsocksService?
        }
    }
}
