/*
 * Picks and requests ads for named ad positions. It parses the cached JSON config into groups of
 * ad IDs sorted by descending priority, and checks global and per-position show and click
 * counters. It then walks the groups one at a time: for each group it starts requests for every
 * eligible ID and schedules a timeout. Whatever arrives first (a loaded ad or the timeout) decides
 * between delivering, caching or moving on to the next group. The shared `requestingKeys` map,
 * guarded by synchronizing on itself, stops the same position-group-item from being requested
 * twice while a request is in flight.
 */
package app.ad.loader

import android.content.Context
import android.text.TextUtils
import ad.cache.AdCache
import ad.config.AdConfig
import ad.config.AdIdConfig
import ad.config.AdPriorityConfig
import ad.config.NativeAdControl
import ads.loader.AdmobLoader
import ads.loader.FacebookLoader
import ads.loader.PangleLoader
import ads.model.interstitial.AdModel
import app.ad.timer.LoaderTimer
import app.cache.config.AdCounter
import app.cache.config.AdListener
import app.cache.config.ConfigCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Collections

abstract class BaseLoader {
    val adCache: AdCache = AdCache.getInstance()
    /**
     * Keys come from buildKey and mean "request in flight". Only presence matters; the Boolean
     * value is never read.
     */
    val requestingKeys = HashMap<String, Boolean>()

    abstract fun putAd(ad: AdModel, adPosition: String)

    abstract fun isRequesting(adPosition: String): Boolean

    /**
     * 优先级由大到小排列
     */
    private val itemComparator = Comparator<AdIdConfig> { o1, o2 -> o1?.weight?.compareTo(o2?.weight ?: 0)?.times(-1) ?: 0 }
    /**
     * Both comparators sort in descending order because they multiply the ascending compareTo by
     * -1. A null object or null field counts as 0. Example: weights 3, 7, 5 sort to 7, 5, 3.
     */
    private val groupComparator = Comparator<AdPriorityConfig> { o1, o2 -> o1?.adPriority?.compareTo(o2?.adPriority ?: 0)?.times(-1) ?: 0 }

    private fun buildKey(adPosition: String, group : Int, item : Int) :  String {
        return "$adPosition-$group-$item"
    }

    /**
     * A negative limit means unlimited. Global totals are checked first. Positions not listed in
     * the `when` pass as soon as the global totals allow, with no per-position check.
     */
    fun isWithinLimits(adConfig: AdConfig): Boolean {
        val counter = AdCounter.getInstance()
        val allShowTimes = counter.get("all_ad_show_times")
        val allClickTimes = counter.get("all_ad_click_times")
        if ((adConfig.allShowLimit < 0 || allShowTimes < adConfig.allShowLimit) &&
                (adConfig.allClickLimit < 0 || allClickTimes < adConfig.allClickLimit)) {
            var currentShow = 0
            var currentClick = 0
            when (adConfig.adPosition) {
                "native_home" -> {
                    currentShow = counter.get("show_native_home")
                    currentClick = counter.get("click_native_home")
                }
                "loading" -> {
                    currentShow = counter.get("show_ad_loading")
                    currentClick = counter.get("click_ad_loading")
                }
                "native_result" -> {
                    currentShow = counter.get("show_native_result_page")
                    currentClick = counter.get("click_native_result_page")
                }
                "home_back_ad" -> {
                    currentShow = counter.get("show_main_back")
                    currentClick = counter.get("click_main_back")
                }
                "ad_connect" -> {
                    currentShow = counter.get("show_ad_connect")
                    currentClick = counter.get("click_ad_connect")
                }
                else -> return true
            }
            val adLimitShow = adConfig.showLimit
            val adLimitClick = adConfig.clickLimit
            // An ad is blocked when either the show limit or the click limit is set (>= 0) and
            // reached. Example: showLimit 3 with currentShow 3 returns false, while showLimit -1
            // never blocks on shows.
            return if (!(adLimitShow >= 0 && currentShow >= adLimitShow) && !(adLimitClick >= 0 && currentClick >= adLimitClick)) {
                true
            } else {
                "${adConfig.adPosition} 该广告位限制 adLimitShow: $adLimitShow currentShow: $currentShow adLimitClick: $adLimitClick currentClick: $currentClick"
                false
            }
        }
        "${adConfig.adPosition} 超过总次数 limitShow->${adConfig.allShowLimit} allShowTimes-> $allShowTimes limitClick->${adConfig.allClickLimit} allClickTimes->$allClickTimes"
        return false
    }

    /**
     * Returns null when there is no config, no "content" object, no entry for this position, or
     * that entry has no keys. A missing "content" also clears ConfigCache.
     */
    fun parseAdConfig(adPosition: String): AdConfig? {
        val config = ConfigCache.config ?: return null
        //所有广告位总次数限制
        val allShowTimesLimit = config.optInt("all_show_times_limit", -1)
        val allClickTimesLimit = config.optInt("all_click_times_limit", -1)
        val content = config.optJSONObject("content")
        if (content == null) {
            ConfigCache.clearCache()
            return null
        }
        val loaderConfig = (content.optJSONObject(adPosition) ?: return null)
        val adPositionLimitShow = loaderConfig.optInt("show_times_limit", -1)
        val adPositionLimitClick = loaderConfig.optInt("click_times_limit", -1)
        // The position object mixes limit fields with numbered group arrays. Only digits-only keys
        // are treated as groups, so keys such as "show_times_limit" are skipped.
        val keys = (loaderConfig.names() ?: return null)
        val sortedGroups = ArrayList<AdPriorityConfig>()
        var maxGroupPriority = 0
        try {
            for (j in 0 until keys.length()) {
                val groupId = keys.optString(j)
                if (!TextUtils.isDigitsOnly(groupId)) {
                    continue
                }
                // A digits-only key too large for Int makes toInt throw. The catch then returns
                // only the groups parsed so far, and those groups have neither maxPriority set nor
                // sorting applied.
                val groupPriority = groupId.toInt()
                // This is raised before the array lookup, so a numeric key whose value is not an
                // array still counts toward the maximum group priority.
                maxGroupPriority = maxGroupPriority.coerceAtLeast(groupPriority)
                val ids = loaderConfig.optJSONArray(groupId) ?: continue
                val list = ArrayList<AdIdConfig>()
                // Each group's maxWeight is the largest item priority within that group.
                var maxIdPriority = 0
                for (k in 0 until ids.length()) {
                    //解析每个广告ID
                    val adItemObj = ids.optJSONObject(k) ?: continue
                    val adId = adItemObj.optString("ad_id")
                    val enable = adItemObj.optBoolean("is_enable")
                    val adFormat = adItemObj.optString("ad_format")
                    val adSource = adItemObj.optString("source_name")
                    val adItemPriority = adItemObj.optInt("priority")
                    maxIdPriority = maxIdPriority.coerceAtLeast(adItemPriority)
                    // "adreq_timeout" is given in seconds and defaults to 5, so a missing value
                    // gives 5000 ms.
                    val adReqTimeout = adItemObj.optLong("adreq_timeout", 5) * 1000L
                    var cacheTimeMillis = adItemObj.optInt("cache_time", 0).toLong() * 1000L
                    // "cache_time" is given in seconds and is floored at 30 minutes. Example: 600
                    // becomes 600000 ms, which is raised to 1800000; 3600 gives 3600000, which is
                    // kept.
                    if (cacheTimeMillis <= 1_800_000) {
                        //默认30分钟过期
                        cacheTimeMillis = 1_800_000
                    }
                    val nativeControl = adItemObj.optJSONObject("native_control")?.let {
                        val skipTime = it.optInt("close_ad_time")
                        val style = it.optDouble("style")
                        val closeBtnSize = it.optInt("close_size", 32)
                        val showIcon = it.optBoolean("icon")
                        val showTitle = it.optBoolean("title")
                        val showDescription = it.optBoolean("desc")
                        val showImage = it.optBoolean("img")
                        val showCall = it.optBoolean("cta")
                        val autoClose = it.optBoolean("auto_skip")
                        // The JSON "style" is read as a double and narrowed to Float. "close_size"
                        // defaults to 32 when absent.
                        NativeAdControl(style.toFloat(), skipTime, closeBtnSize,
                                autoClose,
                                showIcon, showTitle, showDescription, showImage, showCall
                        )
                    }
                    val adItem = AdIdConfig(enable, adSource, groupPriority, 0, adItemPriority, 0, adFormat, adId, cacheTimeMillis, adReqTimeout, nativeControl)
                    list.add(adItem)
                }
                list.forEach {
                    it.maxWeight = maxIdPriority
                }
                //一个组里所有的ID，按权重降序排列
                Collections.sort(list, itemComparator)
                val group = AdPriorityConfig(groupPriority, idList = list)
                sortedGroups.add(group)
            }//一组ID解析完毕
            // The maximum priority across all groups is known only after every group has been
            // read. That is why it is written back to each group and each ID in a second pass.
            sortedGroups.forEach {
                it.maxPriority = maxGroupPriority
                it.idList.forEach { it.maxPriority = maxGroupPriority }
            }
            //所有组，按权重降序排列
            Collections.sort(sortedGroups, groupComparator)
        } catch (e: Exception) {
            //解析出错时返回已解析的部分
        }

        // The result can hold an empty group list, for example when no digits-only keys are
        // present.
        return AdConfig(adPosition, allShowTimesLimit,
                allClickTimesLimit,
                adPositionLimitShow, adPositionLimitClick, maxGroupPriority, sortedGroups)
    }

    open fun getCachedAd(adPosition: String): AdModel? {
        return adCache.pollAd(adPosition)
    }

    open fun isAdReady(adPosition: String): Boolean {
        return adCache.hasAnyValidAd(adPosition)
    }

    private fun hasCachedAd(adPosition: String, priority: Int): Boolean {
        return adCache.hasValidAd(adPosition, priority)
    }

    /**
     * The check is synchronized because loader callbacks remove keys from this map, possibly on
     * other threads.
     */
    private fun isRequesting(adPosition: String, group: Int, item: Int): Boolean {
        synchronized(requestingKeys) {
            return requestingKeys.containsKey(buildKey(adPosition, group, item))
        }
    }

    /**
     * Processes one group per call. It removes the head of the caller's priorityList, so the list
     * is consumed as the recursion advances. The list must already be sorted, as parseAdConfig
     * leaves it.
     */
    fun launchPossibleRequest(context: Context, adPosition: String, isPreload: Boolean,
                              priorityList: ArrayList<AdPriorityConfig>, adListener: AdListener) {
        if (priorityList.isEmpty()) return
        LoaderTimer.getInstance().finishOneTimer()
        val configItem = priorityList.removeAt(0)
        val sortedIds = configItem.idList
        if (sortedIds.isEmpty()) {
            //这组ID无广告，尝试下一组
            launchPossibleRequest(context, adPosition, isPreload, priorityList, adListener)
            return
        }
        val configGroup = configItem.adPriority
        // The group's timeout is taken from the first ID, which is the highest-weight one after
        // sorting.
        val preloadTimeout = sortedIds[0].reqTimeoutMs
        var waiting: Job? = null

        // Called either by a loader with an ad (isTimeout false) or by the timer with null
        // (isTimeout true). It decides whether to deliver, cache, stop, or recurse into the next
        // group.
        fun onLevelResult(ad: AdModel?, isTimeout: Boolean, isPreload: Boolean, reqID: String) {
            if (!isTimeout) {
                "*$adPosition-> $adPosition ${ad?.getConfig()?.priority} ${ad?.getConfig()?.weight} $reqID 请求到结果: $ad"
                waiting?.cancel()
            }
            if (ad != null) {
                // Only the first ad reaches the listener. Ads that arrive later for the same
                // listener are handed to AdLoader.putAd instead.
                if (adListener.isDelivered) {
                    AdLoader.putAd(ad, adPosition)
                } else {
                    //回调给业务方
                    adListener.isDelivered = true
                    adListener.onAdLoaded(ad)
                }
                return;
            } else if (isPreload) {
                if (isAdReady(adPosition)) {
                    "*Result-> Timeout, isPreload:$isPreload, found cached. Don't run next level"
                    return
                }
            } else if (!adListener.isDelivered) {
                // On a timeout for a live request, a cached ad is delivered instead. Its click,
                // close and impression callbacks are wired to the listener before onAdLoaded, so
                // those events still reach the caller.
                getCachedAd(adPosition)?.let {
                    "*Result-> Timeout, isPreload:$isPreload, found cached. onLoaded: $it"
                    adListener.isDelivered = true
                    it.setClickListener {
                        adListener.onAdClicked()
                    }
                    it.setClosedListener {
                        adListener.onAdClosed()
                    }
                    it.setImpressionListener {
                        adListener.onAdImpression()
                    }
                    adListener.onAdLoaded(it)
                    return
                }
            }
            //该组已有缓存广告，不再请求下一组
            if (hasCachedAd(adPosition, configGroup)) {
                return
            }
            // When no groups remain and no ad was found, onAdFailed is reported. This path is
            // reached through the timeout, because loader callbacks with a null ad return early.
            if (priorityList.isNotEmpty()) {
                //开始对下一组进行请求
                launchPossibleRequest(context, adPosition, isPreload, priorityList, adListener)
            } else {
                "全部id请求失败 $adPosition"
                adListener.onAdFailed("all ids failed to load:$adPosition")
            }
        }

        // The timer is started before any request. Even if the loop below returns early or
        // requests nothing, the timeout still fires and moves processing to the next group.
        waiting = GlobalScope.launch {
            delay(preloadTimeout)//等待预加载超时时间
            // The timeout result is posted to the main dispatcher, so it runs on the main thread.
            launch(Dispatchers.Main) {
                //所有ID都没有在限定时间返回
                onLevelResult(null, true, isPreload, "")
            }
        }

        //对一组ID按优先级请求下去
        var hasCached: Boolean
        var requesting: Boolean
        for (idItem in sortedIds) {
            val groupPriority = idItem.priority
            val itemPriority = idItem.weight
            hasCached = adCache.isCached(adPosition, groupPriority, itemPriority)
            requesting = isRequesting(adPosition, groupPriority, itemPriority)
            "**$adPosition: $groupPriority - $itemPriority Cached:$hasCached && Requesting:$requesting"
            // IDs that are already cached or already in flight are skipped, so repeated calls do
            // not duplicate requests.
            if (hasCached || requesting) {
                continue
            }
            // A disabled ID ends the loop, so lower-weight IDs after it in this group are not
            // requested. The group's timer still runs.
            if (!idItem.enable) {
                //该ID未启用，停止本组请求
                return
            }
            val result = when (idItem.adType) {
                "interstitial" -> loadInterstitial(context, idItem, adListener, adPosition) { ad ->
                    //无论结果如何都移除请求中标记
                    synchronized(requestingKeys) {
                        requestingKeys.remove(buildKey(adPosition, groupPriority, itemPriority))
                    }
                    if (null == ad) {
                        return@loadInterstitial
                    }
                    onLevelResult(ad, false, isPreload, idItem.adId)
                }
                "native" -> loadNative(context, idItem, adListener, adPosition) { ad ->
                    //无论结果如何都移除请求中标记
                    synchronized(requestingKeys) {
                        requestingKeys.remove(buildKey(adPosition, groupPriority, itemPriority))
                    }
                    if (null == ad) {
                        return@loadNative
                    }
                    onLevelResult(ad, false, isPreload, idItem.adId)
                }
                else -> false
            }

            //已经向广告服务商发起了请求
            if (result) {
                // The in-flight mark is written only after the loader call returns true, meaning a
                // request was actually dispatched.
                synchronized(requestingKeys) {
                    requestingKeys[buildKey(adPosition, groupPriority, itemPriority)] = true
                }
            }
        }
    }

    /**
     * Returns true only for the three known sources. Pangle interstitials go through its
     * full-screen video loader.
     */
    private fun loadInterstitial(context: Context, adId: AdIdConfig, adListener: AdListener, adPosition: String, onResult: (AdModel?) -> Unit): Boolean {
        when (adId.adSource) {
            "admob" -> {
                "load interstitialAdmob: $adPosition ${adId.priority} ${adId.weight} ${adId.adId}"
                AdmobLoader.instance.loadInterstitial(context, adPosition, adId, adListener, onResult)
            }
            "fb" -> {
                "load interstitialFb: $adPosition ${adId.priority} ${adId.weight} ${adId.adId}"
                FacebookLoader.instance.loadInterstitial(context, adPosition, adId, adListener, onResult)
            }
            "pangle" -> {
                "load interstitialPangle: $adPosition ${adId.priority} ${adId.weight} ${adId.adId}"
                PangleLoader.INSTANCE.loadFullScreenVideo(context, adPosition, adId, adListener, onResult)
            }
            else -> return false
        }
        return true
    }

    /**
     * Same dispatch rule as loadInterstitial. Pangle native ads are requested through its feed
     * loader.
     */
    private fun loadNative(context: Context, adId: AdIdConfig, adListener: AdListener, adPosition: String, onResult: (AdModel?) -> Unit): Boolean {
        when (adId.adSource) {
            "admob" -> {
                "load nativeAdmob: $adPosition ${adId.priority} ${adId.weight} ${adId.adId}"
                AdmobLoader.instance.loadNative(context, adPosition, adId, adListener, onResult)
            }
            "fb" -> {
                "load nativeFb: $adPosition ${adId.priority} ${adId.weight} ${adId.adId}"
                FacebookLoader.instance.loadNative(context, adPosition, adId, adListener, onResult)
            }
            "pangle" -> {
                "load nativePangle: $adPosition ${adId.priority} ${adId.weight} ${adId.adId}"
                PangleLoader.INSTANCE.loadFeed(context, adPosition, adId, adListener, onResult)
            }
            else -> return false
        }
        return true
    }
}
