/*
 * Loads ads for named positions and does nothing for VIP users. An ad is served from a cache when
 * one is there, and otherwise requested through launchPossibleRequest. preload and
 * preloadIfMissing fill the cache by calling loadAd with isPreload set, and their listener stores
 * each loaded ad with putAd. A later normal loadAd call takes that cached ad first and rebinds its
 * callbacks to the new caller's listener.
 */
package app.ad.loader

import android.content.Context
import app.cache.config.AdListener
import com.free.vpn.proxy.hotspot.snapvpn.ads.control.VipManager
import ad.config.AdConfig
import ads.model.interstitial.AdModel
import com.free.vpn.proxy.hotspot.snapvpn.base.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AdLoader : BaseLoader() {

    /**
     * Returns quietly for VIP users, for a position with no parsed config, or when the limit check
     * fails. The parsed config is handed to loadAd so it is not parsed a second time there.
     */
    private fun preloadAd(context: Context, adPosition: String) {
        if (VipManager.getInstance().isVip()) return
        val preloadMessage = "preload: $adPosition"
        val adConfig = parseAdConfig(adPosition) ?: return
        if (isWithinLimits(adConfig)) {
            loadAd(
                context,
                adPosition,
                object : AdListener() {
                    override fun onAdFailed(error: String, code: Int) {
                        val errorMessage = "$adPosition preLoadAd Error:$error"
                    }

                    // Storing the ad here is what lets a later non-preload loadAd call return it
                    // at once instead of requesting again.
                    override fun onAdLoaded(ad: AdModel) {
                        putAd(ad, adPosition)
                        val successMessage = "$adPosition $ad preLoadAd success"
                    }
                },
                isPreload = true,
                adConfig = adConfig
            )
        }
    }

    fun preload(adPosition: String) = preloadAd(App.appContext, adPosition)

    /**
     * Writes through putAd are serialized on the AdLoader object, and each ad's own config
     * supplies its expiry time in the cache.
     */
    @Synchronized
    override fun putAd(ad: AdModel, adPosition: String) {
        adCache.putAd(
            adPosition,
            ad.getConfig().expiredTime,
            ad
        )
    }

    /**
     * With no position it checks the two default positions "ad_connect" and "native_result". With
     * a position it checks only that one, and it preloads only where hasAnyValidAd finds nothing
     * usable.
     */
    fun preloadIfMissing(pos: String? = null) {
        val preloadAction = { adPosition: String ->
            if (!adCache.hasAnyValidAd(adPosition)) {
                // 预加载
                preloadAd(App.getAppContext(), adPosition)
            }
        }
        when (pos) {
            null -> {
                preloadAction("ad_connect")
                preloadAction("native_result")
            }
            else -> {
                preloadAction(pos)
            }
        }
    }

    override fun getCachedAd(adPosition: String): AdModel? {
        return adCache.getCachedAd(adPosition)
    }

    /**
     * Matching is by substring, so a requesting key "x_native_result" counts as a request for
     * "native_result". The map's monitor is held while the keys are scanned.
     */
    override fun isRequesting(adPosition: String): Boolean {
        synchronized(requestingKeys) {
            val requestingMessage = "$adPosition isRequesting:? \$$requestingKeys"
            for (key in requestingKeys.keys) {
                if (key.contains(adPosition)) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * 加载广告
     *
     * @param adPos 广告位id
     */
    fun loadAd(
        context: Context,
        adPos: String,
        adListener: AdListener,
        onlyUseCache: Boolean = false,
        isPreload: Boolean = false,
        adConfig: AdConfig? = null
    ) {
        if (VipManager.getInstance().isVip()) return
        val loadMessage = "load: $adPos"
        // 优先读取预加载广告
        if (!isPreload) {
            // A preloaded ad is rebound to this caller's click, close and impression callbacks
            // before onAdLoaded, so those events reach the current listener and not the preload
            // one.
            val modelCache: AdModel? = adCache.getPreloadAd(adPos)
            if (modelCache != null) {
                modelCache.setClickListener { adListener.onAdClicked() }
                modelCache.setClosedListener { adListener.onAdClosed() }
                modelCache.setImpressionListener { adListener.onAdImpression() }
                adListener.onAdLoaded(modelCache)
                return
            } else if (onlyUseCache) {
                // With onlyUseCache the method never requests from the network. It falls back to
                // getCachedAd, and if that is null it fails at once.
                val cached = adCache.getCachedAd(adPos)
                if (cached != null) {
                    cached.setClickListener { adListener.onAdClicked() }
                    cached.setClosedListener { adListener.onAdClosed() }
                    cached.setImpressionListener { adListener.onAdImpression() }
                    adListener.onAdLoaded(cached)
                    return
                }
                adListener.onAdFailed("onlyUseCache but cache is null")
                return
            }
        }
        // An explicit adConfig wins. If none is given and none parses, the call returns without
        // notifying the listener at all.
        val config = adConfig ?: parseAdConfig(adPos) ?: return
        if (!isWithinLimits(config)) {
            val limitMessage = "ad has limited $adPos"
            adListener.onAdFailed("ad has limited")
            return
        }
        // The request runs in GlobalScope on the main dispatcher, so it is not tied to any
        // caller's lifecycle and loadAd returns before it starts.
        GlobalScope.launch(Dispatchers.Main) {
            launchPossibleRequest(context,
                adPos,
                isPreload,
                config.priorityList,
                adListener
            )
        }
    }
}
