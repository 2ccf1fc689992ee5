package app.callback

import app.shadowsocks.core.state.ConnectionState

interface StateListener {
    fun onStateChanged(oldVpnState: ConnectionState, newVpnState: ConnectionState)
}
