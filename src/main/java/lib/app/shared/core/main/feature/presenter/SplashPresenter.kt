package lib.app.shared.core.main.feature.presenter

import android.content.Context
import app.analytics.AnalyticsTracker
import app.http.HttpCallback
import app.proxy.codec.ServerCache
import app.repository.SettingRepository
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.CityServerEntity
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.IpInfoEntity
import mvp.base.BasePresenter
import org.json.JSONObject

/**
 * The splash's backend work: the ad config, the remote settings, the ip country and the server
 * list go into the settings store; a saved city is checked against a fresh list.
 */
class SplashPresenter(context: Context) : BasePresenter<SettingRepository, Any>(context) {

    override fun createModel() = SettingRepository(context)

    private fun body(text: String): JSONObject? = try {
        JSONObject(text).optJSONObject("body")
    } catch (e: Exception) {
        null
    }

    fun initData() {
        val store = ServerCache.getInstance()
        model?.loadNewAds()?.subscribe(object : HttpCallback<String>(false) {
            override fun onSuccess(data: String) {
                body(data)?.let { store.setAdConfig(it.toString()) }
            }
        })
        model?.loadSettingOpts()?.subscribe(object : HttpCallback<String>(false) {
            override fun onSuccess(data: String) {
                val opts = body(data) ?: return
                opts.optJSONArray("domains")?.let { store.setDomainConfig(JSONObject().put("domains", it).toString()) }
                opts.optJSONObject("free_json")?.let { store.setFreeJson(it.toString()) }
                opts.optJSONObject("vip_json")?.let { store.setVipJson(it.toString()) }
                opts.optString("test_url").takeIf { it.isNotEmpty() }?.let { store.setTestUrl(it) }
            }
        })
        model?.postIpInfo()?.subscribe(object : HttpCallback<IpInfoEntity>() {
            override fun onSuccess(data: IpInfoEntity) {
                store.setIpCountry(data.isoCode)
                AnalyticsTracker.instance.updateIpCountry(data.isoCode)
            }
        })
        model?.loadServerList()?.subscribe(object : HttpCallback<String>(false) {
            override fun onSuccess(data: String) {
                // Kept only when it lists cities, as the server list screen keeps it.
                val b = body(data) ?: return
                if ((b.optJSONArray("basic")?.length() ?: 0) + (b.optJSONArray("pro")?.length() ?: 0) > 0) store.saveJson(data)
            }
        })
    }

    /**
     * The saved city is looked up in a fresh list by country code and name: its id and VIP flag
     * are renewed, and a city the list no longer has gives way to the smart server.
     */
    fun refreshServer(cs: CityServerEntity) {
        model?.loadServerList()?.subscribe(object : HttpCallback<String>(false) {
            override fun onSuccess(data: String) {
                val b = body(data) ?: return
                var found: CityServerEntity? = null
                for (pro in listOf(false, true)) {
                    val countries = b.optJSONArray(if (pro) "pro" else "basic") ?: continue
                    for (i in 0 until countries.length()) {
                        val country = countries.optJSONObject(i) ?: continue
                        if (country.optJSONObject("ctr")?.optString("code") != cs.countryCode) continue
                        val cities = country.optJSONArray("ct") ?: continue
                        for (j in 0 until cities.length()) {
                            val city = cities.optJSONObject(j) ?: continue
                            if (city.optString("b") == cs.cityName) {
                                found = cs.copy(isVipServer = pro, cityServerId = city.optInt("a", cs.cityServerId))
                            }
                        }
                    }
                }
                ServerCache.getInstance().saveServer(found ?: CityServerEntity())
            }
        })
    }
}
