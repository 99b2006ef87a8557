package app.http

import app.proxy.codec.ConfigDefaults
import app.proxy.codec.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Request
import org.json.JSONObject
import java.util.Vector
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object HttpQualityInspector {
    private val running = AtomicBoolean(false)

    fun inspect() {
        // Only one inspection runs at a time; each early return below must clear the flag, or
        // later calls would be skipped.
        if (!running.compareAndSet(false, true)) return
        var domainSettings = SessionManager.ServerCache.instance.getDomainConfig()
        if (domainSettings.isEmpty()) {
            domainSettings = ConfigDefaults.instance.getDomainConfig()
        }
        if (domainSettings.isEmpty()) {
            running.set(false)
            return
        }
        var settings: JSONObject
        try {
            settings = JSONObject(domainSettings)
        } catch (ignore: Exception) {
            running.set(false)
            return
        }
        val domainsArray = settings.optJSONArray("domains")
        if (null == domainsArray || domainsArray.length() == 0) {
            running.set(false); return
        }
        val domains = arrayListOf<String>()
        // Only string entries are kept; for ["a.com", 5], one domain is probed.
        for (i in 0 until domainsArray.length()) {
            val dom = domainsArray.get(i)
            if (dom is String) domains.add(dom)
        }

        val client = mvp.http.client.HttpClient.getInstance().okHttpClient
        val successfulDomains = Vector<String>()
        // checks finish on several threads at once
        val completeCount = AtomicInteger(0)
        for (domain in domains) {
            GlobalScope.launch(Dispatchers.IO) {
                // A response counts as success only if isSuccessful (status 2xx); any exception
                // counts as failure, and use closes the response.
                var success = true
                try {
                    val call = client.newCall(
                        Request.Builder().url("https://$domain/working/").build()
                    )
                    call.execute().use { response -> success = response.isSuccessful }
                } catch (ignore: Exception) {
                    success = false
                }
                if (success) {
                    successfulDomains.add(domain)
                    app.analytics.AnalyticsTracker.instance.logActionWithParam(
                        "one_domain_check_success",
                        "domain",
                        domain
                    )
                } else {
                    app.analytics.AnalyticsTracker.instance.logActionWithParam(
                        "one_domain_check_failed",
                        "domain",
                        domain
                    )
                }
                // The counter reaches domains.size exactly once, so only one coroutine does the
                // final step; with 3 domains, the third to finish sees 3.
                val completed = completeCount.incrementAndGet()
                if (completed == domains.size) {
                    // The flag is cleared before the selection, so a new inspection can start
                    // while this one is still finishing.
                    running.set(false)
                    if (successfulDomains.isNotEmpty()) {
                        ServerConfig.instance.setCurrent(successfulDomains.firstElement())
                        app.analytics.AnalyticsTracker.instance.logAction("all_domains_check_success")
                    } else {
                        app.analytics.AnalyticsTracker.instance.logAction("all_domains_check_failed")
                    }
                }
            }
        }
    }
}
