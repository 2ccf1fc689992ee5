package app.shadowsocks.core.state

/**
 * The VPN service's state. The service reports it as an int that indexes this enum, so the order is
 * fixed.
 */
enum class VpnState(val canStop: Boolean = false) {
    Idle,
    Connecting(true),
    Connected(true),
    Stopping,
    Stopped
}
