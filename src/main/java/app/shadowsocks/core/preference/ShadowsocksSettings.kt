package app.shadowsocks.core.preference

import com.github.shadowsocks.database.PrivateDatabase

object ShadowsocksSettings {
    val dataStore by lazy { RoomPreferenceDataStore(PrivateDatabase.kvPairDao) }

    /** Which service runs the tunnel: "vpn", "proxy" or "transproxy". */
    var serviceMode = "vpn"
}
