/* Stand-in for the VPN engine's TransproxyService (not rebuilt here): see BaseService. */
package com.github.shadowsocks.bg

class TransproxyService : BaseService()
