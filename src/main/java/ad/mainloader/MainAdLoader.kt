/*
 * Loads and shows ads in three places: the home native ad, a full-screen ad around a connect or
 * disconnect, and an ad when the user returns home. A connect ad is shown only after two signals:
 * the caller's onConnectAdReady and the end of the wait started by showConnectFullscreenAd.
 * executeConnectAdLogic checks both atomic gates, then calls showConnectAdInternal and posts
 * IndexedTask events on EventBus and reports the result. The disconnect path skips the gates and
 * shows the ad straight after its wait. Each connect or disconnect request starts with
 * resetAdState, and an ad that can't be shown is put into AdLoader's cache under its slot name.
 */
package ad.mainloader

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.free.vpn.proxy.hotspot.snapvpn.ad.AdActivity
import com.free.vpn.proxy.hotspot.snapvpn.base.App
import app.ad.loader.AdLoader
import app.ad.loader.AdReporter
import app.cache.config.AdListener
import com.free.vpn.proxy.hotspot.snapvpn.ads.control.VipManager
import app.common.util.IndexedTask
import app.presenter.MainPresenter
import ads.model.interstitial.AdModel
import com.free.vpn.proxy.hotspot.snapvpn.ad.model.InterstitialAd
import com.free.vpn.proxy.hotspot.snapvpn.ad.model.NativeAd
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * 主页广告加载器
 */
class MainAdLoader(private val mainPresenter: MainPresenter) {

    /**
     * These flags live in the companion, so every instance shares them, and callers outside change
     * them through the setters. loadMainNativeAd also reads and clears back2HomeRecently, and sets
     * it when a home ad loads while connecting.
     */
    companion object {
        private val LOG_TAG = "a"

        //返回广告是否要显示
        private var backAdPending = false;

        //当次连接广告是否取消
        private var connectAdCancelled = false;

        //刚从后台返回状态
        private var back2HomeRecently = false;

        private fun logInfo(msg: String) {
            Log.d(LOG_TAG, msg);
        }

        fun logDebug(msg: String) {
            Log.d(LOG_TAG, msg);
        }

        fun setBack2HomeFlag(flag: Boolean) {
            back2HomeRecently = flag;
        }

        fun setBackAdFlag(flag: Boolean) {
            backAdPending = flag;
        }

        fun setConnectAdCancelledFlag(flag: Boolean) {
            connectAdCancelled = flag;
        }
    }

    /**
     * Set by onConnectAdReady; if either is true, executeConnectAdLogic tries to show the ad
     * instead of only caching it.
     */
    private var connectAdShowPending: Boolean = false;
    private var connectAdCacheOnly: Boolean = false;
    private var connectInterstitialShowing = false;
    private var connectAdErrored = false;
    /**
     * The wait jobs are kept so a new request, or showConnectAdInternal, can cancel a wait that is
     * still running and stop a second show.
     */
    private var showConnectJob: Job? = null;
    private var disconnectJob: Job? = null;
    /**
     * The connect ad in hand. It is set by onAdLoaded or taken from the cache at the end of a
     * wait, and cleared after a show attempt or by resetAdState.
     */
    private var currentAd: AdModel? = null;
    private var mainNativeAdClicked: Boolean = false
    /**
     * True from the start of a load until the listener reports loaded or error. If it is still
     * true when the ad is shown or cached, needCacheAfterLoad is set so the ad that arrives late
     * goes to the cache.
     */
    private var connectAdLoading = AtomicBoolean(false);//广告加载中
    private val connectAdImpressed = AtomicBoolean(false);//广告展示中，impressed
    /**
     * connectPrepared and logicSecondPhaseDONE are the two gates in executeConnectAdLogic; neither
     * is cleared except by resetAdState.
     */
    private var connectPrepared = AtomicBoolean(false);//广告准备完毕
    private var logicSecondPhaseDONE = AtomicBoolean(false);//广告操作已到第二阶段
    private var needCacheAfterLoad = AtomicBoolean(false);//需要缓存的广告

    /**
     * One listener serves the network loads of both the connect and disconnect paths, and also the
     * callbacks of a cached ad wired up at the end of a wait.
     */
    private val connectAdListener: AdListener = object : AdListener() {

        override fun onAdClosed() {
            logInfo("ConnectAd onAdClosed");
            // The close event is posted only after showConnectAdInternal has marked an
            // interstitial as showing; closing a native ad posts nothing here.
            if (connectInterstitialShowing) {
                EventBus.getDefault().post(IndexedTask(4098));
            }
        }

        override fun onAdError(error: String, errorCode: Int) {
            connectAdLoading.set(false);
            // Marking the error lets isAdAvailable end a wait early even though no ad arrived.
            connectAdErrored = true;
            logInfo("ConnectAd onError " + error);
        }

        override fun onAdImpression() {
            logInfo("ConnectAd onImpression");
            connectAdImpressed.set(true);
        }

        override fun onAdLoaded(ad: AdModel) {
            connectAdLoading.set(false);
            currentAd = ad;
            logInfo("ConnectAd onAdLoaded $ad");
            // If the show logic has already run during the load, the late ad goes to the cache
            // instead of sitting unused in currentAd.
            if (needCacheAfterLoad.get()) {
                logInfo("ConnectAd LogicDone, NeedToCache!!!!");
                cacheCurrentAd();
            }
        }

        override fun onAdClicked() {
            logInfo("ConnectAd onAdClicked");
        }
    };

    /**
     * True once the load has finished either way, which lets both wait loops stop before their
     * full time.
     */
    private fun isAdAvailable(): Boolean {
        return currentAd != null || connectAdErrored;
    }

    fun cacheCurrentAdNow() {
        cacheCurrentAd();
    }

    /**
     * Does nothing when no ad is loaded, and leaves currentAd as it is after handing it to the
     * cache.
     */
    private fun cacheCurrentAd() {
        val ad = currentAd;
        if (ad != null) {
            AdLoader.putAd(ad, "ad_connect");
        }
    }

    /**
     * VIP users get nothing. With an activity in the foreground, currentAd is opened in AdActivity
     * as a NativeAd and then cleared. With none in the foreground, the ad stays, and the presenter
     * is asked to reconnect only when removeCurrentAd is true.
     */
    fun skipToAdActivity(removeCurrentAd: Boolean = true) {
        if (VipManager.getInstance().isVip) {
            return;
        }
        logDebug("skip2AdActivity " + App.getInstance().hasForegroundActivities() + " " + removeCurrentAd);
        if (App.getInstance().hasForegroundActivities()) {
            val data = Bundle();
            AdActivity.start(App.getAppContext(), currentAd as NativeAd, "ad_connect", bundle = data);
            currentAd = null;
        } else {
            if (removeCurrentAd) {
                mainPresenter.reconnectIfNeeded();
            }
        }
    }

    private fun loadConnectFullscreenAd() {
        logDebug("loadConnectFullscreenAd $connectAdLoading ${currentAd != null}");

        // The loading flag is set before the request so the listener's loaded or error callback
        // can clear it.
        connectAdLoading.set(true);
        AdLoader.loadAd(App.getAppContext(), "ad_connect", connectAdListener);
    }

    /**
     * A new ad is requested when forced, when no ad is on view, after a recent return home, or
     * after the last ad was clicked. Both one-shot flags are cleared first, so each one causes a
     * single reload. Otherwise the callback is never called.
     */
    fun loadMainNativeAd(
        force: Boolean,
        forAdLoaded: ((NativeAd?, isFail: Boolean) -> Unit)
    ) {
        val isMainNativeAdShowing: Boolean = mainPresenter.isViewAdShown()
        logInfo(
            "loadMainNativeAd isMainNativeAdShowing: $isMainNativeAdShowing back2Home-10S:${back2HomeRecently} mainNativeAdClicked:$mainNativeAdClicked"
        );
        if (force || !isMainNativeAdShowing || back2HomeRecently || mainNativeAdClicked) {
            back2HomeRecently = false
            mainNativeAdClicked = false

            logDebug("loadMainNativeAd loadNewAD...")

            AdLoader.loadAd(App.getAppContext(), "native_home",
                object : AdListener() {
                    override fun onAdLoaded(ad: AdModel) {
                        // While connecting, the ad is not handed to the caller. It goes to the
                        // cache, and the back-home flag makes the next loadMainNativeAd call pass
                        // its reload check.
                        if (mainPresenter.isConnecting()) {
                            setBack2HomeFlag(true);
                            AdLoader.putAd(ad, "native_home");
                        } else if (ad is NativeAd) {
                            forAdLoaded(ad, false)
                            AdReporter.reportHomeSuccess(true);
                            AdLoader.preloadIfMissing("native_home");
                        }
                    }

                    override fun onAdClicked() {
                        mainNativeAdClicked = true
                    }

                    override fun onAdError(error: String, errorCode: Int) {
                        // Only error code 8193 reaches the callback, as (null, true); other errors
                        // are only reported.
                        if (errorCode == 8193) {
                            forAdLoaded(null, true)
                        } else {
                            AdReporter.reportHomeFailure(false, "no_fill");
                        }
                    }
                });

        }
    }

    fun onBackHome(animSkipped: Boolean) {
        // When the animation was skipped, neither the back ad nor the preload runs.
        if (animSkipped) {
            //跳过动画时不处理
        } else {
            loadHomeBackAd();
            AdLoader.preloadIfMissing();
        }
    }

    /**
     * This also clears the shared companion flag connectAdCancelled, so a cancel set before a new
     * request does not carry over into it.
     */
    fun resetAdState() {
        connectAdShowPending = false;
        connectAdCacheOnly = false;
        connectAdCancelled = false;
        connectPrepared.set(false);
        logicSecondPhaseDONE.set(false);
        connectAdLoading.set(false);
        needCacheAfterLoad.set(false);
        connectInterstitialShowing = false;
        connectAdErrored = false;
        currentAd = null;
    }

    /**
     * The load always starts on the main thread; from any other thread it is posted to the main
     * looper.
     */
    fun showConnectFullscreenAd() {
        if (VipManager.getInstance().isVip) {
            return;
        }
        logInfo("<------ConnectFullscreenAd------>");
        resetAdState();

        // goAd sets the second gate and tries the logic. If onConnectAdReady has not come yet,
        // nothing shows now, and that later call runs it.
        val goAd: () -> Unit = {
            logDebug("ConnectFullscreenAd waitingEnd adLogic2Next")
            logicSecondPhaseDONE.set(true)
            executeConnectAdLogic();
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadConnectFullscreenAd();
        } else {
            val looperMain = Looper.getMainLooper();
            Handler(looperMain).post {
                loadConnectFullscreenAd();
            };
        }

        val connectAdWaitTime = App.getInstance().connectAdWaitTime;
        // First check is at 2 seconds, then once a second. For a wait time of 5, checks run at 2,
        // 3, 4 and 5 seconds, so the ad logic starts no later than about 5 seconds. A wait still
        // running from an earlier request is cancelled first.
        showConnectJob?.cancel();
        showConnectJob = GlobalScope.launch(Dispatchers.Main) {
            delay(2000);
            if (isAdAvailable()) {
                goAd();
                return@launch;
            }
            var waited = 2;
            while (waited < connectAdWaitTime) {
                delay(1000);
                if (isAdAvailable()) {
                    waited = connectAdWaitTime + 1;
                } else {
                    waited++;
                    logDebug("ConnectFullscreenAd waiting${waited}Seconds");
                }
            }
            // If no fresh ad arrived, a cached one is used. Its callbacks are routed to
            // connectAdListener so that impression and close act as for a fresh load, and
            // onAdLoaded sets it as currentAd.
            if (currentAd == null) {//有可能有
                val ad = AdLoader.getCachedAd("ad_connect");
                if (ad != null) {
                    ad.setImpressionListener {
                        connectAdListener.onAdImpression();
                    };
                    ad.setClickListener {
                        connectAdListener.onAdClicked();
                    }
                    ad.setClosedListener {
                        connectAdListener.onAdClosed();
                    }
                    connectAdListener.onAdLoaded(ad);//cache AD
                }
            }
            // goAd runs even without an ad; showConnectAdInternal then returns no-fill if the
            // logic tries to show.
            goAd();
        }

    }

    fun showDisconnectFullscreenAd() {
        if (VipManager.getInstance().isVip) {
            return;
        }
        logInfo("<------DisconnectFullscreenAd------>");
        resetAdState();

        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadConnectFullscreenAd();
        } else {
            val looperMain = Looper.getMainLooper();
            Handler(looperMain).post {
                loadConnectFullscreenAd();
            };
        }

        val disconnectAdWaitTime = App.getInstance().disconnectAdWaitTime;
        disconnectJob?.cancel();
        // Unlike the connect wait, checks start at 1 second and there is no second gate. With a
        // wait time of 3, checks run at 1, 2 and 3 seconds, then the ad is shown directly.
        disconnectJob = GlobalScope.launch(Dispatchers.Main) {

            var waited = 0;
            while (waited < disconnectAdWaitTime) {
                delay(1000);
                if (isAdAvailable()) {
                    waited = disconnectAdWaitTime + 1;
                } else {
                    waited++;
                    logDebug("DisconnectFullscreenAd waiting ${waited}Seconds");
                }
            }

            if (currentAd == null) {//有可能有
                val ad = AdLoader.getCachedAd("ad_connect");
                if (ad != null) {
                    ad.setImpressionListener {
                        connectAdListener.onAdImpression();
                    };
                    ad.setClickListener {
                        connectAdListener.onAdClicked();
                    }
                    ad.setClosedListener {
                        connectAdListener.onAdClosed();
                    }
                    connectAdListener.onAdLoaded(ad);//cache AD
                }
            }
            // Event 4099 is posted before the show attempt, whatever its result.
            EventBus.getDefault().post(IndexedTask(4099));
            val res=showConnectAdInternal();
            // With no fill, the reason is "timeout" while AdLoader is still requesting the slot
            // and "no_fill" otherwise. A waiting result reports nothing.
            if(res==resultNoFill){
                //展示错误时也让它退出
                EventBus.getDefault().post(IndexedTask(4098));
                AdReporter.reportDisconnectFailure(false, if (AdLoader.isRequesting("ad_connect")) "timeout" else "no_fill");
            }else if(res==resultShown){
                AdReporter.reportDisconnectSuccess(true);
            }

        }

    }//end function

    /**
     * Result codes of showConnectAdInternal: 0 shown, 1 waiting (ad cached), 2 no fill.
     */
    private var resultShown=0;
    private val resultNoFill=2;
    private val resultWaiting=1;

    //直接展示广告
    private fun showConnectAdInternal(): Int {

        // Both waits are cancelled so a timer that is still running cannot start a second show
        // after this one.
        showConnectJob?.cancel();
        disconnectJob?.cancel();

        if (connectAdLoading.get()) {
            needCacheAfterLoad.set(true);
        }

        if (currentAd == null) {
            return resultNoFill;
        }
        // A cancelled connect ad, or a connection still in progress, keeps the ad in the cache and
        // gives the waiting result.
        if (connectAdCancelled || mainPresenter.isConnecting()) {
            logInfo("展示ConnectAD 但是取消了,终止展示,广告也缓存起来");
            cacheCurrentAd();
            return  resultWaiting;
        } else {
            // A native ad goes through skipToAdActivity and returns shown even with no foreground
            // activity. An interstitial that isn't ready posts 4098 and returns no fill. Either
            // way the interstitial is cleared from currentAd.
            var res = 0;
            val ad = currentAd;
            if (ad is NativeAd) {
                skipToAdActivity();
            } else if (ad is InterstitialAd) {
                connectAdImpressed.set(false);
                connectInterstitialShowing = true;//显示中

                if (ad.isReady) {
                    ad.show();
                    res=1;
                } else {
                    logInfo("InterstitialAd show(), ad.isNotLoaded()!!!! Skip ")
                    EventBus.getDefault().post(IndexedTask(4098));
                }
                currentAd = null
                if (res == 0) {
                    return resultNoFill;
                }

            }
        }

        return resultShown;
    }


    /**
     * This sets the first gate and stores whether to show (showAd) or only use the cache
     * (showResult) before running the logic.
     */
    fun onConnectAdReady(showAd: Boolean, showResult: Boolean) {
        connectPrepared.set(true)
        connectAdShowPending = showAd
        connectAdCacheOnly = showResult
        executeConnectAdLogic();

        // The ad_connect preload starts only after the show logic has had a chance to use the cache.
        if(connectAdCacheOnly) {
            AdLoader.preloadIfMissing("ad_connect");
        }
    }

    private fun executeConnectAdLogic() {
        logInfo(
            "adConnectingADExecute ${connectPrepared.get()}, ${logicSecondPhaseDONE.get()}  $connectAdShowPending $connectAdCacheOnly"
        );

        // Called from both goAd and onConnectAdReady; only the call that finds both gates set goes
        // on.
        if (!connectPrepared.get() || !logicSecondPhaseDONE.get()) {
            return;
        }

        // No fill posts 4098, and also 4100 when a show was asked for, then reports failure with
        // the same timeout/no_fill rule as the disconnect path. Waiting posts 4101. Shown posts
        // 4100 when a show was asked for, then reports success.
        if (connectAdShowPending || connectAdCacheOnly) {
            val res = showConnectAdInternal()
            if (res == resultNoFill) {
                EventBus.getDefault().post(IndexedTask(4098));
                if(connectAdShowPending){
                    EventBus.getDefault().post(IndexedTask(4100));
                }
                AdReporter.reportConnectFailure(false, if (AdLoader.isRequesting("ad_connect")) "timeout" else "no_fill");
            } else if (res == resultWaiting) {
                EventBus.getDefault().post(IndexedTask(4101));
            } else if (res == resultShown) {
                if(connectAdShowPending){
                    EventBus.getDefault().post(IndexedTask(4100));
                }
                AdReporter.reportConnectSuccess(true);
            }
        } else {
            // With neither mode asked for, the ad is cached, or flagged to be cached when its load
            // ends, and 4098 is posted.
            logInfo("ConnectingAd LogicDone, NeedToCache!!!!")
            if (connectAdLoading.get()) {
                needCacheAfterLoad.set(true);
            }
            cacheCurrentAd();
            EventBus.getDefault().post(IndexedTask(4098));
        }
    }

    private fun loadHomeBackAd() {
        // Runs only once for each setBackAdFlag(true), because the flag is cleared before loading.
        if (!backAdPending) {
            return;
        }
        backAdPending = false;

        loadHomeBackAdNow();
    }

    private fun loadHomeBackAdNow() {
        val listener = HomeBackAdListener();
        AdLoader.loadAd(App.getAppContext(), "home_back_ad", listener, true);
    }

    /**
     * Shows the ad as soon as it loads: a native ad through AdActivity, an interstitial only if it
     * is ready. Errors keep AdListener's own handling.
     */
    private class HomeBackAdListener : AdListener() {

        override fun onAdLoaded(ad: AdModel) {
            if (ad is NativeAd) {
                AdActivity.start(App.getAppContext(), ad, "home_back_ad");
            } else if (ad is InterstitialAd) {
                if (ad.isReady) {
                    ad.show();
                }
            }
        }
    }
}
