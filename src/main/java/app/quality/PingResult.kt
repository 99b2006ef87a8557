package app.quality

import com.free.vpn.proxy.hotspot.snapvpn.http.entity.CityServerEntity

/**
 * One host to ping and its latency in ms; a host with no answer keeps Int.MAX_VALUE and sorts last.
 */
class PingResult(val ip: String, val server: Any? = null, val cityServer: CityServerEntity? = null) {
    @Volatile
    var ping: Int = Int.MAX_VALUE
        private set
    val host get() = ip
    val latency get() = ping
    val delay get() = ping
    val isTimeout get() = ping == Int.MAX_VALUE

    fun recordPing(ms: Int) {
        ping = ms
    }
}
