/*
 * Holds the state an ad wrapper needs: its position, id config, a cache lifetime and five optional
 * callbacks. Setters return the model so calls can be chained, and getters hand the callbacks back
 * for subclasses to invoke from SDK events. trackImpression and trackClick also start background
 * counting and analytics through sendEvent before returning their listener. Each call therefore
 * records one event whether or not a listener is set.
 */
package ads.model.interstitial

import ad.config.AdIdConfig
import app.analytics.AnalyticsTracker
import app.cache.config.AdCounter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class AdModel(
    val adPosition: String,
    private val config: AdIdConfig
) {

    /**
     * Stays zero until setCacheDuration is called, which makes the ad count as expired once any
     * time has passed.
     */
    private var cacheDuration: Long = 0
    /**
     * Set once at construction and never reset, so expiry is measured from when this object was
     * created.
     */
    private var loadTime: Long = System.currentTimeMillis()

    private var loadedListener: ((AdModel?) -> Unit)? = null
    private var failedListener: ((String) -> Unit)? = null
    private var closedListener: (() -> Unit)? = null
    private var clickListener: (() -> Unit)? = null
    private var impressionListener: (() -> Unit)? = null

    fun getConfig(): AdIdConfig {
        return config
    }

    fun setCacheDuration(duration: Long) {
        cacheDuration = duration
    }

    open fun isExpired(): Boolean {
        // Example: with cacheDuration 3600000 and loadTime T, the ad is still valid at T+3600000
        // and expired at T+3600001, because the test is strictly greater.
        return System.currentTimeMillis() - loadTime > cacheDuration
    }

    fun setLoadedListener(adLoaded: (AdModel?) -> Unit): AdModel {
        this.loadedListener = adLoaded
        return this
    }

    fun getLoadedListener(): ((AdModel?) -> Unit)? {
        return loadedListener
    }

    fun setFailedListener(failedToLoad: (String) -> Unit): AdModel {
        this.failedListener = failedToLoad
        return this
    }

    fun getFailedListener(): ((String) -> Unit)? {
        return failedListener
    }

    fun setImpressionListener(adImpression: () -> Unit): AdModel {
        this.impressionListener = adImpression
        return this
    }

    fun trackImpression(): (() -> Unit)? {
        sendEvent("show")
        return impressionListener
    }

    fun setClickListener(adClick: () -> Unit): AdModel {
        this.clickListener = adClick
        return this
    }

    fun trackClick(): (() -> Unit)? {
        sendEvent("click")
        return clickListener
    }

    fun setClosedListener(adClosed: () -> Unit): AdModel {
        this.closedListener = adClosed
        return this
    }

    fun getClosedListener(): (() -> Unit)? {
        return closedListener
    }

    /**
     * Subclasses override this to free SDK resources; destroy simply delegates to it.
     */
    open fun release(){}

    fun destroy() = release()

    // Updates the show/click counters and logs the global analytics event in the background
    fun sendEvent(type: String) { // 'show' or 'click'

        // Runs on GlobalScope, so the counting is not tied to any lifecycle and may finish after
        // the caller returns. Any type other than "show" is handled as a click.
        GlobalScope.launch {
            // Determine the global counter key for the event type
            val allAdCountKey = if (type == "show") "all_ad_show_times" else "all_ad_click_times"

            // 1. Handle position-specific counter (e.g., "show_main_back")
            val eventName = eventNameFor(type)
            // Positions not mapped in eventNameFor update only the global counter.
            if (eventName != null) {
                AdCounter.getInstance().increment(eventName)
            }

            // 2. Handle global ad counter (e.g., "all_ad_show_times")
            val globalCount = AdCounter.getInstance().increment(allAdCountKey)

            // 3. Log global action
            if (type == "show") {
                // Impressions are logged without a count, while clicks pass the new global click
                // count as the "times" parameter.
                AnalyticsTracker.getInstance().logAction("ad_impression_all")
            } else {
                AnalyticsTracker.getInstance().logActionWithParam("ad_click_all", "times", globalCount.toString())
            }
        }

    }

    // Resolves event string based on adPosition and type
    private fun eventNameFor(type: String): String? {
        // Example: adPosition "home_back_ad" with type "click" gives "click_main_back", and an
        // unlisted position gives null. Any type other than "show" selects the click name.
        return when (adPosition) {
            "ad_connect" -> {
                if (type == "show") {
                    "show_ad_connect"
                } else {
                    "click_ad_connect"
                }
            }
            "home_back_ad" -> {
                if (type == "show") "show_main_back" else "click_main_back"
            }
            "loading" -> {
                if (type == "show") {
                    "show_ad_loading"
                } else {
                    "click_ad_loading"
                }
            }
            "native_home" -> {
                if (type == "show") "show_native_home" else "click_native_home"
            }
            "native_result" -> {
                if (type == "show") "show_native_result_page" else "click_native_result_page"
            }
            else -> null
        }
    }
}
