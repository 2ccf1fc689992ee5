/* Stand-in for the VPN engine's ProxyService (not rebuilt here): see BaseService. */
package com.github.shadowsocks.bg

class ProxyService : BaseService()
