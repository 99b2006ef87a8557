/*
 * Loads the city server list from a cached JSON string or, failing that, from the repository,
 * parses its "basic" and "pro" arrays into CityServerEntity objects held in cityList, and hands
 * them to the view. A speed test pings every IP of the given cities through PingExecute, which
 * pushes each result into speedQueue. A separate coroutine drains that queue and lowers each
 * matching city's speedMs. The AtomicBoolean speedRunning links the two: the ping run's end
 * callback clears it, and the draining loop stops once it is false and the queue is empty.
 */
package app.presenter

import android.content.Context
import app.http.HttpCallback
import app.proxy.codec.SessionManager
import app.quality.PingExecute
import app.quality.PingResult
import app.repository.ServerRepository
import app.view.ServerListView
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.CityServerEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mvp.base.BasePresenter
import mvp.http.exception.ApiException
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

class ServerListPresenter(mContext: Context) :

    /**
     * Presenter class responsible for fetching, updating and recording VPN server list(country dimension).
     */
    BasePresenter<ServerRepository, ServerListView>(mContext) {

    /**
     * Handle of the coroutine that drains speedQueue, kept so stopSpeedTest can cancel it.
     */
    private var traversalJob: Job? = null
    /**
     * Handle of the coroutine running the pings, also cancelled by stopSpeedTest.
     */
    private var speedJob: Job? = null

    // City town list
    private val cityList = CopyOnWriteArrayList<CityServerEntity>()

    // Latency test result queue
    private val speedQueue = ConcurrentLinkedQueue<PingResult>()
    /**
     * True while pings may still produce results. The draining loop reads it to decide whether an
     * empty queue means wait or finish.
     */
    private val speedRunning = AtomicBoolean(false)

    // Load city vpn list (check cache first, then request from remote)
    fun loadServerList() {
        view?.showLoading()
        val cached = SessionManager.ServerCache.instance.cachedJson()
        if (cached.isNotEmpty()) {
            applyServerJson(cached)
        } else {
            model?.loadServers()
                ?.subscribe(object : HttpCallback<String>(false) {
                    override fun onError(error: ApiException?) {
                        super.onError(error)
                        // Both failure callbacks end the same way: the error is shown and loading
                        // is hidden.
                        view?.showError()
                        view?.hideLoading()
                    }

                    override fun onResponseError(code: Int, message: String?) {
                        super.onResponseError(code, message)
                        view?.showError()
                        view?.hideLoading()
                    }

                    override fun onSuccess(data: String) {
                        applyServerJson(data)
                    }

                })
        }
    }

    // Parse server list data and render
    private fun applyServerJson(jsonStr: String) {
        // Invalid JSON and a missing "body" object both end up in the null branch below.
        val resJSONObj = try {
            JSONObject(jsonStr).optJSONObject("body")
        } catch (e: Exception) {
            null
        }
        if (resJSONObj == null) {
            view?.showError()
            view?.hideLoading()
            return
        }
        // Cleared before refilling, so a reload replaces the list rather than appending to it.
        // Basic cities come first, then pro ones flagged as VIP.
        cityList.clear()
        cityList.addAll(parseCities(false, resJSONObj.optJSONArray("basic")))
        cityList.addAll(parseCities(true, resJSONObj.optJSONArray("pro")))
        // Only a payload that yielded at least one city is cached, so an empty result is requested
        // again next time.
        if (cityList.isNotEmpty()) {
            SessionManager.ServerCache.instance.saveJson(jsonStr)
        }
        view?.showServers(cityList)
    }

    // Start ping vpn
    fun runSpeedTest(mData: List<CityServerEntity>, action: () -> Unit) {
        // Drops results left over from an earlier run before the new one starts.
        speedQueue.clear()
        speedRunning.set(true)
        // One task is made per IP per city. For example, two cities with three and two IPs give
        // five tasks.
        val tasks = ArrayList<PingResult>().also { list ->
            mData.forEach { city ->
                city.ipList?.forEach { ip ->
                    list.add(PingResult(ip = ip, cityServer = city))
                }
            }
        }
        // This call must follow speedRunning.set(true). Otherwise the draining loop could see
        // false and an empty queue and exit at once.
        traversalCityForDelay()
        speedJob = GlobalScope.launch {
            PingExecute.runExec(plist = tasks, onComplete = { pin ->
                speedQueue.offer(pin)
            }, onEnd = {
                // Wait for all ping tasks to end
                // Profile node without latency set to timeout
                speedRunning.set(false)
                cityList.forEach { city ->
                    if (city.isSpeedUnmeasured()) {
                        // Runs only after every ping has reported. Cities for which
                        // isSpeedUnmeasured() holds are given 3000 ms.
                        city.speedMs = 3000
                    }
                }
                GlobalScope.launch(Dispatchers.Main) {
                    // The caller's callback runs on the main thread, after the unmeasured cities
                    // have been filled in.
                    action()
                }
            })
        }
    }

    // Stop latency test if needed
    fun stopSpeedTest() {
        // Clearing the flag lets the draining loop end once the queue is empty, alongside the
        // cancel requests below.
        speedRunning.set(false)
        speedJob?.cancel()
        traversalJob?.cancel()
        PingExecute.clearJobs()
    }

    // Traverse ip latency results to organized into the city server list
    private fun traversalCityForDelay() {
        var querySuccess = false
        traversalJob = GlobalScope.launch {
            // The loop keeps polling until speedRunning is cleared by onEnd or stopSpeedTest,
            // and then applies the results still queued.
            while (speedRunning.get() || speedQueue.isNotEmpty()) {
                speedQueue.poll()?.also { pin ->
                    val ip = pin.ip
                    val delay = pin.delay
                    // Each result is checked against every city, because the same IP may appear in
                    // several cities.
                    cityList.forEach { city ->
                        city.ipList?.also {
                            // Vip cities get their latency scaled by 0.8
                            val factor = if (city.isVipServer) 0.8f else 1f
                            if (it.contains(ip)) {
                                // Keeps the smallest scaled delay seen across the city's IPs. For
                                // example, a VIP city pinged at 250 ms and then 200 ms gets at
                                // most 200 and then 160.
                                city.speedMs = min(city.speedMs, (delay * factor).toInt())
                                querySuccess = true
                            }
                        }
                    }
                    if (querySuccess) {
                        // The view refresh is posted to the main thread because this loop runs on
                        // GlobalScope's default background dispatcher.
                        GlobalScope.launch(Dispatchers.Main) {
                            view?.notifyDataChanged()
                        }
                    }
                }
            }
        }
    }

    // Parse city server list by json data
    private fun parseCities(pro: Boolean, citiesJSONArr: JSONArray?): List<CityServerEntity> {
        val cityList = ArrayList<CityServerEntity>()
        // A null or empty array yields an empty list, so a missing "basic" or "pro" section adds
        // nothing.
        if (citiesJSONArr == null || citiesJSONArr.length() == 0) {
            return cityList
        }
        var country: String
        var countryCode: String
        var city: String
        var proxyServers: ArrayList<String>
        var cityJSONObj: JSONObject?
        var citiesArr: JSONArray?
        var countryJSONObj: JSONObject?
        val cityCount = citiesJSONArr.length()
        for (i in 0 until cityCount) {
            // Each entry needs a "ct" array of cities and a "ctr" country object. Entries lacking
            // either are skipped.
            cityJSONObj = citiesJSONArr.getJSONObject(i) ?: continue
            citiesArr = cityJSONObj.optJSONArray("ct") ?: continue
            countryJSONObj = cityJSONObj.optJSONObject("ctr") ?: continue
            country = countryJSONObj.optString("name")
            countryCode = countryJSONObj.optString("code")
            val childCityCount = citiesArr.length()
            for (j in 0 until childCityCount) {
                val childCityJSONObj = citiesArr.optJSONObject(j) ?: continue
                // A city without a "c" array of proxy addresses is skipped entirely, so it never
                // reaches the view or the speed test.
                val proxyServersJSONArr = childCityJSONObj.optJSONArray("c") ?: continue
                proxyServers = ArrayList()
                val proxyServerCount = proxyServersJSONArr.length()
                for (k in 0 until proxyServerCount) {
                    val proxyServer = proxyServersJSONArr.optString(k) ?: continue
                    proxyServers.add(proxyServer)
                }
                // A missing name becomes "" and a missing city server id becomes -1.
                city = childCityJSONObj.optString("b", "")
                val cityServerId = childCityJSONObj.optInt("a", -1)
                cityList.add(
                    CityServerEntity(
                        false,
                        isVipServer = pro,
                        cityName = city,
                        cityServerId = cityServerId,
                        countryName = country,
                        countryCode = countryCode,
                        ipList = proxyServers
                    )
                )
            }
        }
        return cityList
    }

    /**
     * Supplies the repository that loadServerList reaches through model.
     */
    override fun createModel(): ServerRepository {
        return ServerRepository(context)
    }
}
