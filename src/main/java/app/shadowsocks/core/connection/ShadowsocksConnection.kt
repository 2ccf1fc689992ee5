/*
 * Binds to the VPN service and relays its state, traffic and death reports to one
 * ConnectionCallback. Service reports and binder death are posted to the handler, while the
 * Android connect and disconnect calls reach the callback directly. A poll interval set with
 * setPollInterval is kept and applied whenever a service connects.
 */
package app.shadowsocks.core.connection

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import app.shadowsocks.core.state.VpnState
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback
import com.github.shadowsocks.aidl.TrafficStats

/**
 * The app's binding to the VPN service: passes the service's reports on to [callback] on the
 * handler's thread.
 */
class ShadowsocksConnection(private val handler: Handler, val listenForDeath: Boolean) :
    ServiceConnection, IBinder.DeathRecipient {

    interface ConnectionCallback {
        fun onServiceConnected(service: IShadowsocksService)
        fun onServiceDisconnected()
        fun onBinderDied()
        fun onStateChanged(state: VpnState, profileName: String?, msg: String?)
        fun trafficUpdated(profileId: Long, stats: TrafficStats)
        fun trafficPersisted(profileId: Long)
    }

    var connectionActive = false
    var bound = false
    var callbackRegistered = false
    var callback: ConnectionCallback? = null
    var binder: IBinder? = null
    var service: IShadowsocksService? = null
    /**
     * Remembered so that a service connecting later starts traffic reports at the same interval; 0
     * means none.
     */
    private var bandwidthTimeout = 0L

    val serviceCallback = object : IShadowsocksServiceCallback {
        override fun stateChanged(state: Int, profileName: String?, msg: String?) {
            // The int indexes VpnState, so 0 is Idle and 2 is Connected; an int outside 0 to 4
            // throws when the posted block runs.
            handler.post { callback?.onStateChanged(VpnState.values()[state], profileName, msg) }
        }

        override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
            handler.post { callback?.trafficUpdated(profileId, stats) }
        }
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
        this.binder = binder
        // Registers this object as death recipient, so binderDied runs if the service's process
        // dies.
        if (listenForDeath) binder.linkToDeath(this, 0)
        val service = IShadowsocksService.Stub.asInterface(binder)!!
        this.service = service
        service.registerCallback(serviceCallback)
        callbackRegistered = true
        // Restarts traffic reports that were asked for before the connection existed.
        if (bandwidthTimeout > 0) service.startListeningForBandwidth(serviceCallback, bandwidthTimeout)
        callback?.onServiceConnected(service)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        callbackRegistered = false
        binder = null
        service = null
        callback?.onServiceDisconnected()
    }

    /**
     * Runs on a binder thread, hence the post; binder stays set here, unlike in
     * onServiceDisconnected.
     */
    override fun binderDied() {
        service = null
        callbackRegistered = false
        handler.post { callback?.onBinderDied() }
    }

    /** Traffic reports every [timeout] ms; 0 stops them. */
    fun setPollInterval(timeout: Long) {
        bandwidthTimeout = timeout
        val service = service ?: return
        if (timeout > 0) service.startListeningForBandwidth(serviceCallback, timeout)
        else service.stopListeningForBandwidth(serviceCallback)
    }
}
