/* Stand-in for the VPN engine's VpnService (not rebuilt here): see BaseService. */
package com.github.shadowsocks.bg

class VpnService : BaseService()
