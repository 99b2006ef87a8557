/*
 * Robolectric tests of ad loading. Each test writes an ad config into ServerCache through config
 * and unit, starts a load through AdLoader with a Recorder listener, then waits with
 * HostSetup.runUntil and checks what the Recorder saw and what AdCache holds. setUp drains every
 * slot's cache and clears VIP state and show counters, so cached units and counts from one test do
 * not carry into the next. The first test instead runs the real splash-to-home flow against the
 * served config.
 */
package com.free.vpn.proxy.hotspot.snapvpn

import ad.cache.AdCache
import ads.model.interstitial.AdModel
import ads.model.interstitial.BaseNativeAd
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import app.ad.loader.AdLoader
import app.cache.config.AdCounter
import app.cache.config.AdListener
import app.proxy.codec.ServerCache
import com.free.vpn.proxy.hotspot.snapvpn.ad.AdActivity
import com.free.vpn.proxy.hotspot.snapvpn.ads.control.VipManager
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.MainActivity
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.SplashActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Ads: the home's native ad from the served config, and the waterfall rules it rests on. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * Keeps every listener callback in arrival order, so a test can check loads, failures (message
     * and code) and click or close events afterwards.
     */
    class Recorder : AdListener() {
        val loaded = ArrayList<AdModel>(); val failed = ArrayList<Pair<String, Int>>(); val events = ArrayList<String>()
        override fun onAdLoaded(ad: AdModel) { loaded.add(ad) }
        override fun onAdFailed(error: String, code: Int) { failed.add(error to code) }
        override fun onAdClicked() { events.add("click") }
        override fun onAdClosed() { events.add("close") }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    // Weights differ between tests: a slot-group-weight still in flight from another test is skipped.
    private fun unit(src: String, id: String, weight: Int, fmt: String = "native", ctl: String = "") =
        """{"ad_id":"$id","is_enable":true,"ad_format":"$fmt","source_name":"$src","priority":$weight,"adreq_timeout":1,"cache_time":3600$ctl}"""

    /**
     * Builds a one-slot config in which each map key becomes a group key under the slot and holds
     * the JSON array of its units; for example mapOf(1 to listOf(u)) with show = 1 gives
     * show_times_limit 1 and a group "1" holding u.
     */
    private fun config(slot: String, groups: Map<Int, List<String>>, show: Int = -1, allShow: Int = -1) =
        ServerCache.getInstance().setAdConfig("""{"all_show_times_limit":$allShow,"content":{"$slot":{"show_times_limit":$show,""" +
            groups.entries.joinToString(",") { "\"${it.key}\":[${it.value.joinToString(",")}]" } + "}}}")

    /**
     * Returns the Recorder at once. Results may arrive later, so most callers wait before reading
     * it.
     */
    private fun load(slot: String, onlyUseCache: Boolean = false) = Recorder().also { AdLoader.loadAd(app, slot, it, onlyUseCache) }

    @Before fun setUp() {
        HostSetup.prepare()
        VipManager.getInstance().clear(); AdCounter.getInstance().reset()
        // Polls each slot until pollAd returns null, so no ad cached by an earlier test can answer
        // a load early.
        for (s in listOf("loading", "native_home", "home_back_ad", "ad_connect", "native_result", "clean_ad", "clean_result_ad"))
            while (AdCache.getInstance().pollAd(s) != null) { }
    }

    @Test fun homeShowsTheNativeAdOfTheServedConfig() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        var next: android.content.Intent? = null
        // The splash has 60 seconds to start its next screen; that intent is captured to build
        // home.
        assertTrue(HostSetup.runUntil({ shadowOf(splash).nextStartedActivity?.also { next = it } != null }, 60_000))
        val home = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val adView = home.findViewById<View>(R.id.layout_home_native_ad)
        // native_home in stubs/backend/data.json: its heaviest id is the AdMob unit "admob-home-a"
        assertTrue(HostSetup.runUntil({ adView.findViewById<TextView>(R.id.ad_title).text.toString() == "AdMob admob-home-a" }, 20_000))
        assertEquals(View.VISIBLE, adView.visibility)
    }

    @Test fun waterfallGoesByPriorityThenWeightAndCachesTheRest() {
        // Group 2 wins over group 1 here. Within group 2, 'a-nofill' has the highest weight (110)
        // but gets no fill, so fb-b (105) is delivered and pg-c (101) is cached, while group 1's
        // unit is not cached.
        config("native_home", mapOf(1 to listOf(unit("admob", "low", 109)),
            2 to listOf(unit("admob", "a-nofill", 110), unit("fb", "fb-b", 105), unit("pangle", "pg-c", 101))))
        val rec = load("native_home")
        // A condition that never holds just lets 1.5 seconds of loading run.
        HostSetup.runUntil({ false }, 1500)
        assertEquals(listOf("fb-b"), rec.loaded.map { it.getConfig().adId })
        assertTrue(AdCache.getInstance().isCached("native_home", 2, 101))
        assertFalse(AdCache.getInstance().isCached("native_home", 1, 109))
        // a group with no fill moves on to the next one after its timeout; when none is left, the load fails
        config("ad_connect", mapOf(5 to listOf(unit("admob", "x-nofill", 203)), 1 to listOf(unit("fb", "y-nofill", 201))))
        val failing = load("ad_connect")
        assertTrue(HostSetup.runUntil({ failing.failed.isNotEmpty() }, 5000))
        // Both groups go unfilled, group 5 and then group 1, and the single failure the Recorder
        // gets carries code 8193.
        assertEquals(8193, failing.failed.single().second)
    }

    @Test fun showLimitsStopTheSlot() {
        config("native_home", mapOf(1 to listOf(unit("fb", "fb-x", 301))), show = 1)
        // One earlier show reaches show_times_limit 1, so the load fails with 'ad has limited'
        // before load even returns, with no wait needed.
        AdCounter.getInstance().increment("show_native_home")
        assertEquals("ad has limited", load("native_home").failed.single().first)
        config("ad_connect", mapOf(1 to listOf(unit("fb", "fb-y", 302))), allShow = 1)
        // The same happens for the all-slot counter against all_show_times_limit 1.
        AdCounter.getInstance().increment("all_ad_show_times")
        assertEquals(1, load("ad_connect").failed.size)
    }

    @Test fun cachedAdServesFirstAndOnTimeout() {
        config("ad_connect", mapOf(1 to listOf(unit("admob", "c-1", 401, "interstitial"))))
        val first = load("ad_connect")
        assertTrue(HostSetup.runUntil({ first.loaded.isNotEmpty() }, 5000))
        val ad = first.loaded.single()
        // putAd places the loaded ad back in the slot's cache, and an onlyUseCache load then
        // returns that same instance without waiting.
        AdLoader.putAd(ad, "ad_connect")
        assertSame(ad, load("ad_connect", onlyUseCache = true).loaded.single())
        // the next id answers too late: when its group times out, an ad cached meanwhile is handed over
        config("ad_connect", mapOf(1 to listOf(unit("admob", "c-slow", 402, "interstitial"))))
        val late = load("ad_connect")
        // After 200 ms the slow unit is still pending. Caching the ad now means that when the
        // group times out, the cached ad is handed over instead of a failure.
        HostSetup.runUntil({ false }, 200)
        AdLoader.putAd(ad, "ad_connect")
        assertTrue(HostSetup.runUntil({ late.loaded.isNotEmpty() }, 5000))
        assertSame(ad, late.loaded.single())
    }

    @Test fun vipGetsNoAd() {
        // A key that expires one day ahead (86,400,000 ms) makes the user VIP. The load then
        // neither succeeds nor fails, and no request stays open for the slot.
        VipManager.getInstance().setKey("key"); VipManager.getInstance().setExpiredTime(System.currentTimeMillis() + 86_400_000L)
        config("native_home", mapOf(1 to listOf(unit("fb", "fb-v", 501))))
        val rec = load("native_home")
        HostSetup.runUntil({ false }, 1500)
        assertTrue(rec.loaded.isEmpty() && rec.failed.isEmpty() && !AdLoader.isRequesting("native_home"))
    }

    @Test fun nativeAdOfEachNetworkBindsIntoAdActivityWhichCountsDownAndCloses() {
        // close_ad_time 2 is what the skip button counts down from ('2', then '1'), and with
        // auto_skip the page must be finishing once the countdown ends, as the checks below
        // expect.
        val ctl = ""","native_control":{"style":1,"close_ad_time":2,"close_size":32,"auto_skip":true,"icon":true,"title":true,"desc":true,"img":true,"cta":true}"""
        // Each unit id is the title after its last space, so 'Pangle pg-6' gives the id pg-6; all
        // three units use weight 601.
        for ((src, title) in listOf("admob" to "AdMob adm-6", "fb" to "Audience Network fb-6", "pangle" to "Pangle pg-6")) {
            config("native_result", mapOf(1 to listOf(unit(src, title.substringAfterLast(' '), 601, ctl = ctl))))
            val rec = load("native_result")
            assertTrue(HostSetup.runUntil({ rec.loaded.isNotEmpty() }, 5000))
            AdActivity.start(app, rec.loaded.single() as BaseNativeAd, "native_result")
            val page = Robolectric.buildActivity(AdActivity::class.java, shadowOf(app).nextStartedActivity).setup()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(title, page.get().findViewById<TextView>(R.id.ad_title).text.toString())
            // Only the admob ad adds a child view to the ad_choice frame.
            if (src == "admob") assertEquals(1, page.get().findViewById<FrameLayout>(R.id.ad_choice).childCount)
            page.get().findViewById<View>(R.id.ad_action).performClick()
            assertEquals(listOf("click"), rec.events)
            val skip = page.get().findViewById<Button>(R.id.btn_skip)
            assertEquals("2", skip.text.toString())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals("1", skip.text.toString())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertTrue(page.get().isFinishing)
            page.destroy()
        }
        // Each of the three pages must add one to show_native_result_page, so the count reaches 3
        // after the loop.
        assertTrue(HostSetup.runUntil({ AdCounter.getInstance().get("show_native_result_page") == 3 }, 2000))
    }
}
