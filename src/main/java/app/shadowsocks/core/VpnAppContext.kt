package app.shadowsocks.core

import android.content.Intent
import app.shadowsocks.core.preference.ShadowsocksSettings
import com.github.shadowsocks.bg.ProxyService
import com.github.shadowsocks.bg.TransproxyService
import com.github.shadowsocks.bg.VpnService
import com.syvivel.freefast.app.SyviVelApplication

/**
 * Starts and stops the VPN service of the configured service mode.
 */
object VpnAppContext {
    const val ACTION_CLOSE = "com.github.shadowsocks.CLOSE"

    private val serviceClass
        get() = when (ShadowsocksSettings.serviceMode) {
            "proxy" -> ProxyService::class.java
            "transproxy" -> TransproxyService::class.java
            else -> VpnService::class.java
        }

    fun startService() {
        val app = SyviVelApplication.instance
        app.startService(Intent(app, serviceClass))
    }

    /** The running service stops when it gets this broadcast. */
    @JvmStatic
    fun stopService() {
        val app = SyviVelApplication.instance
        app.sendBroadcast(Intent(ACTION_CLOSE).setPackage(app.packageName))
    }
}
