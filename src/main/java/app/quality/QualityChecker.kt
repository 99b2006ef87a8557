/*
 * Pings a list of candidate servers, sorts them by latency and picks one to connect to, and
 * randomly samples users for stats reporting. When the selector option is off, one of the three
 * fastest is chosen at random and handed to the connect listener. When the option is on, up to the
 * three fastest go through a second test, and the winner is saved as a config. Sampling rates are
 * loaded lazily from cached JSON into this object's fields, while country and ip record the last
 * chosen server.
 */
package app.quality

import app.analytics.StatsReporter
import app.proxy.codec.ServerCache
import app.selector.ServerSelector
import com.free.vpn.proxy.hotspot.snapvpn.ads.control.VipManager
import app.shadowsocks.config.ConfigStore
import app.shadowsocks.config.ServerConfig
import app.vpn.ConnectCallback
import app.vpn.ConnectionManager
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.Server
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Collections
import java.util.Random

object QualityChecker : ProxyQualityTest() {

    /**
     * A rate of 0 means not yet loaded, so a stored 0 causes a reload on every read.
     */
    private var freePercent: Int = 0
    private var freeQualityPercent: Int = 0
    private var vipPercent: Int = 0
    private var vipQualityPercent: Int = 0
    var checkFlag: Boolean = false
    var connectedAt = 0L
    /**
     * Updated on the main thread each time checkQuality picks a server.
     */
    var country = ""
    var ip = ""
    /**
     * Loads the rates from freeJson when either is unset, defaulting to 50 for free users and 100
     * for VIP users. It then draws 0..100 inclusive, so a rate of 50 passes for 51 of 101 values.
     */
    private val isSelected: Boolean
        get() {
            if (freePercent <= 0 || vipPercent <= 0) {
                val str =
                    ServerCache.getInstance().freeJson
                try {
                    // A parse failure is swallowed and leaves the rates unchanged; if they are
                    // still 0, only a draw of 0 passes, a 1 in 101 chance.
                    val jObj =
                        JSONObject(str)
                    freePercent = jObj.optInt("free", 50)
                    vipPercent = jObj.optInt("vip", 100)
                } catch (e: Exception) {
                }
            }

            return if (VipManager.getInstance().isVip) {
                Random().nextInt(101) <= vipPercent
            } else {
                Random().nextInt(101) <= freePercent
            }
        }

    /**
     * Uses the same scheme as isSelected but reads vipJson into a separate pair of rates, and
     * gates only reportCount.
     */
    private val isSelectedForQualityTest: Boolean
        get() {
            if (freeQualityPercent <= 0 || vipQualityPercent <= 0) {
                val str =
                    ServerCache.getInstance().vipJson
                try {
                    val jObj =
                        JSONObject(str)
                    freeQualityPercent = jObj.optInt("free", 50)
                    vipQualityPercent = jObj.optInt("vip", 100)
                } catch (e: Exception) {
                }
            }

            return if (VipManager.getInstance().isVip) {
                Random().nextInt(101) <= vipQualityPercent
            } else {
                Random().nextInt(101) <= freeQualityPercent
            }
        }

    fun reportCount(count: Int) {
        if (isSelectedForQualityTest) {
            StatsReporter.INSTANCE.reportOnline(count)
        }
    }

    /**
     * The callback flags are, in order: whether a server was picked, whether the selector option
     * was off, and a third flag. That flag is true when the fastest ping did not time out on the
     * selector-off path, and true when stage two returns nothing.
     */
    fun checkQuality(
        serverList: List<Server>,
        listener: ConnectCallback?,
        call: (ok: Boolean, vpnOk: Boolean, needConfirm: Boolean) -> Unit
    ) {
        if (serverList.isEmpty()) {
            call.invoke(false, !ServerSelector.option.isEnabled(), false)
            return
        }
        val pingResultList: MutableList<PingResult> = ArrayList()
        for (s in serverList) {
            // Each result carries its Server so stage two can recover it after sorting.
            pingResultList.add(PingResult(s.ip, server = s))
        }
        GlobalScope.launch {
            PingExecute.runExec(pingResultList) { ret: List<PingResult> ->
                Collections.sort(ret, PingResultComparator())
                if (ret.isEmpty()) {
                    call.invoke(false, !ServerSelector.option.isEnabled(), false)
                    return@runExec
                }

                // Builds an ip-to-latency map for the sampled ping report and the log; duplicate
                // ips keep the last latency.
                val o = JSONObject()
                ret.forEach { result ->
                    o.put(result.ip, result.latency)
                }
                if (isSelected) {
                    StatsReporter.INSTANCE.reportPing(o)
                }
                log("Stage 1：\n $o")
                if (!ServerSelector.option.isEnabled()) {
                    // Picks uniformly among the first min(size, 3) results: five results give
                    // index 0, 1 or 2, and one result always gives 0.
                    val index = Random().nextInt(ret.size.coerceAtMost(3))
                    // Stays an empty Server if no list entry has the chosen ip.
                    var selectServer = Server()
                    for (server in serverList) {
                        if (server.ip == ret[index].ip) {
                            selectServer = server
                            break
                        }
                    }
                    log("OV 最终选择下标$index ," + selectServer.ip)
                    // This reflects only the fastest result, not necessarily the chosen one.
                    val realOk = ret.isNotEmpty() && !ret[0].isTimeout
                    // Listener calls, registration and the field updates all run on the main
                    // thread.
                    GlobalScope.launch(Dispatchers.Main) {
                        val isUdp = ServerCache.getInstance().transport == "udp"
                        listener?.onServerReady(
                            isUdp,
                            selectServer.city,
                            selectServer.user,
                            selectServer.pwd,
                            selectServer.ip,
                            selectServer.port.toString()
                        )
                        ConnectionManager.register(listener)
                        country = selectServer.country
                        ip = selectServer.ip
                        call.invoke(true, true, realOk)
                    }
                    return@runExec
                }
                val list =
                    ArrayList<Server>()
                // run stage2
                (if (ret.size <= 3) ret.size else 3).let {
                    for (i in 0 until it) {
                        val server: Server? = ret[i].server as? Server
                        if (server != null) {
                            list.add(server)
                        }
                    }
                }
                startTest(list) {
                    // A null result means stage two found no usable server.
                    if (it == null) {
                        call.invoke(false, false, true)
                        return@startTest
                    }
                    // stage2
                    GlobalScope.launch(Dispatchers.Main) {
                        // The winner is stored through ConfigStore instead of going to the
                        // listener, which flags (true, false, false) report.
                        val config = ServerConfig()
                        config.host = it.ip
                        config.port = it.port
                        config.password = it.pwd
                        config.name = it.city
                        config.method = it.method
                        ConfigStore.getManager().add(config)
                        country = it.country
                        ip = it.ip
                        call.invoke(true, false, false)
                    }
                }
            }
        }
    }


    private class PingResultComparator : java.util.Comparator<PingResult> {
        override fun compare(o1: PingResult?, o2: PingResult?): Int {
            // Orders by latency only, and a null on either side counts as equal.
            if (o1 != null && o2 != null) {
                return o1.latency.compareTo(o2.latency)
            }
            return 0
        }
    }
}
