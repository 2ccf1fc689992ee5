/*
 * Callback interface taking the VPN state before and after a change.
 */
package app.callback

import app.shadowsocks.core.state.VpnState

interface StateListener {
    fun onStateChanged(oldVpnState: VpnState, newVpnState: VpnState)
}
