/*
 * Sets up the application process. Shared config and server selection run in every process. Ad
 * SDKs, remote ad timing, activity tracking and referrer lookups run only when the process name
 * equals the package name. An inner lifecycle callback counts visible activities. When a normal
 * activity returns after the app has been in the background for loadingIntervalTime, the callback
 * relaunches SplashActivity with a back-to-home flag. Remote config fills the ad wait times, which
 * other code reads through read-only properties. Referrer data comes from the Play install
 * referrer through ReferrerListener and from a Facebook deferred app link that is cached in
 * ServerCache.
 */
package com.free.vpn.proxy.hotspot.snapvpn.base

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import app.analytics.AnalyticsTracker
import app.base.BaseApplication
import app.cache.config.AdControl
import app.http.ServerConfig
import app.proxy.codec.ServerCache
import app.proxy.codec.SessionManager
import app.common.util.IndexedTask
import app.common.util.MonotonicClock
import app.selector.ServerSelector
import app.vpn.core.BaseVpnApplication
import ad.mainloader.MainAdLoader
import com.android.installreferrer.api.InstallReferrerClient
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkActivity
import com.facebook.ads.AudienceNetworkAds
import com.facebook.applinks.AppLinkData
import com.free.vpn.proxy.hotspot.snapvpn.R
import com.free.vpn.proxy.hotspot.snapvpn.billing.BillingClientLifecycle
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.MainActivity
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.SplashActivity
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.VpnActivity
import com.google.android.gms.ads.AdActivity
import com.facebook.FacebookSdk
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class App : BaseVpnApplication() {
    
    /**
     * The throwable goes to Crashlytics' recordException before the base handler runs; a null throwable skips that step.
     */
    override fun onUncaughtException(throwable: Throwable?) {
        throwable?.also {
            FirebaseCrashlytics.getInstance().recordException(it)
        }
        super.onUncaughtException(throwable)
    }

    /**
     * Not cached here; each read asks BillingClientLifecycle.getInstance with this application.
     */
    val billingClientLifecycle: BillingClientLifecycle
        get() = BillingClientLifecycle.getInstance(this)

    /**
     * Raised in onActivityStarted and lowered in onActivityStopped; zero or less means no activity
     * of this app is visible.
     */
    private var foregroundActivityCount = 0
    /**
     * When true, the next return to foreground after the hot-start window clears this flag and
     * skips the splash relaunch instead of showing it.
     */
    var hotStartPending = false
    /**
     * Set on every resume to whether the resumed activity is an ad screen or a SplashActivity
     * currently showing an ad.
     */
    private var adActivityShowing = false
    /**
     * True after VpnActivity resumes and false after MainActivity resumes; other activities leave
     * it unchanged.
     */
    var inVpnActivity = false

    /**
     * Milliseconds; the remote config gives this in seconds, and loadRemoteConfig multiplies it by
     * 1000.
     */
    var loadingAdWaitTime = 10_000L
        private set
    /**
     * Milliseconds of background time before a return counts as a hot start, and also the delay
     * before ad and splash screens left in the background are finished.
     */
    var loadingIntervalTime = 10_000L
        private set
    /**
     * Kept in the units the remote config gives, with no conversion, unlike the two millisecond
     * values above.
     */
    var connectAdWaitTime = 8
        private set
    var disconnectAdWaitTime = 6
        private set

    fun hasForegroundActivities(): Boolean {
        return foregroundActivityCount > 0
    }

    /**
     * A missing or non-numeric key keeps that value. For example, {"loading_ad_wait_time":5} gives
     * 5000 ms and leaves loadingIntervalTime as it was.
     */
    fun loadRemoteConfig() {
        val remote = ServerCache.getInstance().getAdConfig()
        if (remote.isNotEmpty()) {
            try {
                val json = JSONObject(remote)
                // The current value is turned back into seconds as the fallback, so a missing key
                // reproduces it: 10_000 ms becomes 10, then 10 * 1000 again.
                loadingAdWaitTime = json.optInt("loading_ad_wait_time", (loadingAdWaitTime / 1000L).toInt()) * 1000L
                loadingIntervalTime = json.optInt("loading_interval_time", (loadingIntervalTime / 1000L).toInt()) * 1000L
                connectAdWaitTime = json.optInt("connect_ad_wait_time", connectAdWaitTime)
                disconnectAdWaitTime = json.optInt("disconnect_ad_wait_time", disconnectAdWaitTime)
            } catch (e: Exception) {
                // Malformed config keeps the defaults
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        ServerConfig.getInstance().init(this)
        ServerSelector.setup(this, MainActivity::class)
        // getCurrentProcessName returns null when this pid is not listed, which also counts as a
        // non-main process; everything below runs only in the main process.
        isMainProcess = getCurrentProcessName() == packageName
        if (!isMainProcess) return

        VpnActivity.readyForMain = false
        SessionManager.getInstance()

        loadRemoteConfig()
        
        // Registered in onCreate, before this process starts any activity, so every activity start
        // is counted.
        registerActivityLifecycleCallbacks(ActivityLife())
        
        MobileAds.initialize(this)
        AudienceNetworkAds.initialize(this);

        // Pangle is set up for a single process, matching the main-process check above.
        TTAdSdk.init(this,
                TTAdConfig.Builder()
                        .appId(getString(R.string.pangle_app_id))
                        .supportMultiProcess(false)
                        .coppa(0)
                        .build())

        // These ids go to MobileAds as test devices through the request configuration.
        val testDevices = listOf("56E5FADE50E8428BF393522358EBB1ED", "11BA9161B18F77613DF15F11F05ADA57");
        val config = RequestConfiguration.builder()
                .setTestDeviceIds(testDevices)
                .build();
        MobileAds.setRequestConfiguration(config);
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);

        // Both referrer lookups report back through callbacks rather than returning results here.
        checkInstallReferrer()
        fetchDeferredLink()
    }

    /**
     * A cached referrer is logged without contacting Facebook. Otherwise the SDK is fully
     * initialized first, and a fetched target URI is logged and cached, so later launches take the
     * first branch. A null result logs the default "none" and caches nothing, so the fetch repeats
     * on the next launch.
     */
    fun fetchDeferredLink() {
        val savedReferrer = ServerCache.getInstance().getReferrer()
        when {
            !TextUtils.isEmpty(savedReferrer) -> {
                logReferrer(savedReferrer)
            }
            else -> {
                FacebookSdk.setAutoInitEnabled(true)
                FacebookSdk.fullyInitialize()

                AppLinkData.fetchDeferredAppLinkData(this@App,
                    object : AppLinkData.CompletionHandler {
                        override fun onDeferredAppLinkDataFetched(data: AppLinkData?) {
                            if (data == null) {
                                logReferrer()
                                return
                            }

                            val referralCode = data.targetUri.toString()
                            logReferrer(referralCode)
                            ServerCache.getInstance().setReferrer(referralCode)
                        }
                    }
                )
            }
        }
    }

    fun logReferrer(referrer: String = "none") {
        AnalyticsTracker.getInstance().logDeepLink(referrer)
    }

    /**
     * Returns at once if AdControl reports the referrer was already checked; otherwise
     * ReferrerListener gets the same client, reads from it and ends the connection.
     */
    fun checkInstallReferrer() {
        if (AdControl.getInstance().isInstallReferrerChecked()) return

        val referrerClient = InstallReferrerClient.newBuilder(this).build()

        referrerClient.startConnection(ReferrerListener(referrerClient))
    }

    /**
     * Scans the running processes for the entry whose pid matches this one; returns null when the
     * list is null or has no match.
     */
    fun getCurrentProcessName(): String? {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningProcesses = activityManager.runningAppProcesses
        if (runningProcesses != null) {
            val myPid = android.os.Process.myPid()
            for (info in runningProcesses) {
                if (myPid == info.pid) {
                    return info.processName
                }
            }
        }
        return null
    }

    /**
     * hotStartReady becomes true only when a timer started on pause or stop runs out without being
     * cancelled. The first activity to start while it is true decides whether the splash is
     * relaunched.
     */
    inner class ActivityLife : Application.ActivityLifecycleCallbacks {

        /**
         * Timer that sets hotStartReady to true; each pause or stop replaces it, and a start from
         * zero before it fires cancels it.
         */
        private var pendingStopJob: Job? = null
        /**
         * Timer that finishes an ad or splash screen left in the background; any start or resume
         * cancels it.
         */
        private var pendingAutoFinishJob: Job? = null

        private var hotStartReady = false
        /**
         * Uptime seconds at the most recent stop, used to report how long the app was away.
         */
        private var lastStopTime = 0L

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            val message = "onActivityCreated $activity"
        }

        override fun onActivityDestroyed(activity: Activity) {
            val message = "onActivityDestroyed $activity"
        }

        override fun onActivityPaused(activity: Activity) {
            val message = "onActivityPaused $activity"

            // Restarts the window, so a start within 10 seconds of a pause finds hotStartReady
            // false.
            pendingStopJob?.cancel()
            hotStartReady = false

            // Delay 10s to check hot start
            pendingStopJob = GlobalScope.launch(Dispatchers.Main) {
                delay(10_000)
                hotStartReady = true
            }
        }

        override fun onActivityResumed(activity: Activity) {
            val message = "onActivityResumed $activity"
            adActivityShowing = activity is AdActivity || activity is com.free.vpn.proxy.hotspot.snapvpn.ad.AdActivity || activity is AudienceNetworkActivity || activity is TTFullScreenVideoActivity || (activity is SplashActivity && SplashActivity.isAdShown())

            pendingAutoFinishJob?.cancel()
            if (activity is VpnActivity) inVpnActivity = true
            else if (activity is MainActivity) inVpnActivity = false
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStarted(activity: Activity) {
            val message = "onActivityStarted $activity nForegroundActivity: $foregroundActivityCount"

            pendingAutoFinishJob?.cancel()

            // Post-increment: the check sees the count before this start, so only the first
            // activity to become visible runs the hot-start logic. Example: stopped at 100 s
            // uptime with a 10 s interval and started at 130 s, hotStartReady is true, so a normal
            // activity gets SplashActivity and the logged interval is 30.
            if (foregroundActivityCount++ == 0) {
                if (!hotStartReady) {
                    // Returning before the window ends cancels the pending timer, so the app is
                    // treated as never having left.
                    pendingStopJob?.cancel()
                } else if (hotStartPending) {
                    hotStartPending = false
                    // The count is already incremented, so returning here keeps it balanced with
                    // the later stop.
                    return
                } else if (activity is SplashActivity ||
                    activity is AudienceNetworkActivity ||
                    activity is com.free.vpn.proxy.hotspot.snapvpn.ad.AdActivity ||
                    activity is AdActivity ||
                    activity is TTFullScreenVideoActivity) {
                    // Skip for SplashActivity / Ad Activities
                    return
                } else {
                    MainAdLoader.setBack2HomeFlag(true)
                    SplashActivity.start(activity, true)

                    val interval = MonotonicClock.currentUptimeSeconds() - lastStopTime
                    AnalyticsTracker.getInstance().logActionWithParam("hot_loading_interval", "time", interval.toString())
                }
            }
        }

        override fun onActivityStopped(activity: Activity) {
            val activityName = activity.toString()
            // Drops to zero when the last visible activity stops, which posts the background event
            // below.
            foregroundActivityCount--
            val message = "onActivityStopped $activityName nForegroundActivity: $foregroundActivityCount"

            if (foregroundActivityCount <= 0) {
                // Notify entered background only
                EventBus.getDefault().post(IndexedTask(4102))
            }

            lastStopTime = MonotonicClock.currentUptimeSeconds()

            // Every stop restarts the window with loadingIntervalTime instead of the 10 s used on
            // pause, replacing the timer that the preceding pause started.
            hotStartReady = false
            pendingStopJob?.cancel()
            // Delay x seconds to check hot start
            pendingStopJob = GlobalScope.launch(Dispatchers.Main) {
                delay(loadingIntervalTime)
                hotStartReady = true
            }

            // Only ad screens and SplashActivity go on to the auto-finish timer; every other
            // activity returns here.
            when (activity) {
                is AdActivity,
                is com.free.vpn.proxy.hotspot.snapvpn.ad.AdActivity,
                is AudienceNetworkActivity,
                is TTFullScreenVideoActivity,
                is SplashActivity -> {}
                else -> return
            }

            if (activity.isFinishing || activity.isDestroyed) return

            pendingAutoFinishJob = GlobalScope.launch(Dispatchers.Main) {
                delay(loadingIntervalTime)

                // Rechecked after the delay because the activity may have closed, or the app may
                // have come back, while waiting.
                if (activity.isDestroyed || activity.isFinishing) return@launch

                if (hasForegroundActivities()) return@launch

                activity.finish()
                val finishMessage = "autoFinish $activity"
            }
        }
    }

    companion object {
        @JvmField
        var isMainProcess = false

        /**
         * Casts the base application singleton, so a ClassCastException follows if the running
         * application is not an App.
         */
        @get:JvmName("instanceOf") val instance: App
            get() {
                return BaseApplication.getInstance() as App
            }

        @get:JvmName("appContextOf") val appContext: Context
            get() {
                return BaseApplication.getContext()
            }
        /**
         * Each alias returns the same instance or context as the two properties above.
         */
        fun getInstance() = instance
        fun get() = instance
        val app get() = instance
        fun getContext() = appContext
        fun appContext() = appContext
        fun getAppContext() = appContext
        /**
         * A new device-protected storage context is created on every read.
         */
        val deviceContext: Context get() = appContext.createDeviceProtectedStorageContext()
        val bindAddress get() = "127.0.0.1"
    }
}
