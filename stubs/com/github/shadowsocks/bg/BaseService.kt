/*
 * Stand-in for the VPN engine's services (a tunnel device and a native proxy, not rebuilt here). It
 * binds with action com.github.shadowsocks.SERVICE; a start reads profileId and its Profile,
 * reports Connecting, then Connected when the profile's host:port answers a TCP connect, else
 * Stopped with the error; the close broadcast brings Stopping, then Stopped. Traffic reports carry
 * the bytes it moved: none. Like one engine process, all instances share one state.
 */
package com.github.shadowsocks.bg

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.content.ContextCompat
import app.shadowsocks.core.VpnAppContext
import app.shadowsocks.core.preference.ShadowsocksSettings
import app.shadowsocks.core.state.VpnState
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.database.PrivateDatabase
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.concurrent.thread

abstract class BaseService : Service() {
    private var closeReceiverRegistered = false

    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            attempt++
            changeState(VpnState.Stopping)
            changeState(VpnState.Stopped)
            stopSelf()
        }
    }

    private val binder = object : IShadowsocksService.Stub() {
        override val state get() = BaseService.state.ordinal

        override fun registerCallback(cb: IShadowsocksServiceCallback) {
            callbacks.add(cb)
        }

        override fun unregisterCallback(cb: IShadowsocksServiceCallback) {
            callbacks.remove(cb)
            bandwidthListeners.remove(cb)
        }

        override fun startListeningForBandwidth(cb: IShadowsocksServiceCallback, timeout: Long) {
            if (bandwidthListeners.put(cb, timeout) != null) return
            main.postDelayed(object : Runnable {
                override fun run() {
                    val interval = bandwidthListeners[cb] ?: return
                    if (BaseService.state == VpnState.Connected) cb.trafficUpdated(profileId, TrafficStats())
                    main.postDelayed(this, interval)
                }
            }, timeout)
        }

        override fun stopListeningForBandwidth(cb: IShadowsocksServiceCallback) {
            bandwidthListeners.remove(cb)
        }
    }

    override fun onBind(intent: Intent): IBinder? = if (intent.action == "com.github.shadowsocks.SERVICE") binder else null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!closeReceiverRegistered) {
            ContextCompat.registerReceiver(this, closeReceiver, IntentFilter(VpnAppContext.ACTION_CLOSE), ContextCompat.RECEIVER_NOT_EXPORTED)
            closeReceiverRegistered = true
        }
        profileId = ShadowsocksSettings.dataStore.getLong("profileId", 0L)
        val profile = PrivateDatabase.profileDao.getById(profileId)
        changeState(VpnState.Connecting, profile?.name)
        val current = ++attempt
        thread {
            val error = if (profile == null) "No profile $profileId" else try {
                Socket().use { it.connect(InetSocketAddress(profile.host, profile.remotePort), 5000) }
                null
            } catch (e: Exception) {
                e.toString()
            }
            main.post {
                if (current != attempt) return@post
                if (error == null) {
                    changeState(VpnState.Connected, profile?.name)
                } else {
                    changeState(VpnState.Stopped, profile?.name, error)
                    stopSelf()
                }
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        if (closeReceiverRegistered) unregisterReceiver(closeReceiver)
    }

    companion object {
        private var state = VpnState.Idle
        private var profileId = 0L
        /** Counts starts and stops, so that a connect that was overtaken reports nothing. */
        private var attempt = 0
        /**
         * The real engine keeps callbacks in a RemoteCallbackList, which drops a client whose
         * process died, while this plain set keeps such callbacks until they are unregistered.
         */
        private val callbacks = LinkedHashSet<IShadowsocksServiceCallback>()
        private val bandwidthListeners = HashMap<IShadowsocksServiceCallback, Long>()
        private val main get() = Handler(Looper.getMainLooper())

        private fun changeState(newState: VpnState, profileName: String? = null, msg: String? = null) {
            state = newState
            callbacks.toList().forEach { it.stateChanged(newState.ordinal, profileName, msg) }
        }
    }
}
