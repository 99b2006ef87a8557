/*
 * Runs the launch screen. A progress animation doubles as a wait timer while the "loading" ad is
 * requested, then the screen either opens MainActivity or, when it was resumed from the
 * background, just finishes. Each new animation cancels the one before it, so the callback that
 * started last decides what happens: the first wait, a short delay after an error, or a delay
 * before showing a loaded ad. A loaded ad is shown as an interstitial, or drawn into one of two
 * native layouts with a countdown skip button. The companion flags outlive each instance, and
 * reportResult sends at most one report per instance.
 */
package com.free.vpn.proxy.hotspot.snapvpn.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.Button

import com.airbnb.lottie.LottieAnimationView
import com.peldevo.tomato.common.base.BaseMvpActivity
import com.free.vpn.proxy.hotspot.snapvpn.R
import com.free.vpn.proxy.hotspot.snapvpn.ad.base.AdFrameLayout
import com.free.vpn.proxy.hotspot.snapvpn.base.App

import lib.common.base.core.mvp.MvpView
import lib.common.base.core.util.RandomUtils
import app.util.ScreenUtils
import com.free.vpn.proxy.hotspot.snapvpn.ViewIds
import app.ad.loader.AdLoader
import app.ad.loader.AdReporter
import app.cache.config.AdCounter
import app.cache.config.AdListener
import com.free.vpn.proxy.hotspot.snapvpn.ads.control.VipManager
import ad.config.NativeAdControl
import ads.model.interstitial.AdModel
import ads.model.interstitial.BaseInterstitialAd
import ads.model.interstitial.BaseNativeAd
import app.repository.SettingRepository
import lib.app.shared.core.main.feature.presenter.SplashPresenter
import lib.app.shared.core.main.feature.store.ReferrerSource
import app.proxy.codec.SessionManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.util.concurrent.atomic.AtomicBoolean

/**
 * 启动页 Activity
 * 处理冷启动广告加载、跳转主页，以及从后台返回时的广告展示。
 */
class SplashActivity : BaseMvpActivity<SettingRepository?, Any?, SplashPresenter?>(),
    MvpView {

    /**
     * These flags are shared by all instances and keep their values after an instance is
     * destroyed.
     */
    companion object {
        /**
         * 标记 SplashActivity 是否已被 stop 过
         */
        private var stopped = false

        /**
         * 标识是否已展示广告
         */
        private var adShown = false

        /**
         * 启动 SplashActivity
         *
         * @param isResume 是否为从后台回到前台
         */
        fun start(context: Context, isResume: Boolean) {
            // Passing isResume as true makes the new screen ignore the back button and finish
            // without opening MainActivity.
            context.startActivity(Intent(context, SplashActivity::class.java).apply {
                // initialize reads this key, and a missing extra counts as false.
                putExtra("is_app_resume", isResume)
            })
        }

        /**
         * 是否已展示广告
         */
        fun isAdShown() = adShown
    }

    /**
     * This is set once by navigateToMain, and the ad callbacks check it to drop ads that arrive
     * after the screen has moved on.
     */
    private var navigated = false
    private var resumedFromApp = false
    /**
     * This becomes true once an ad is opened or a native ad is drawn. The first wait timer then
     * ends without navigating, so the ad stays until the skip button or the countdown closes it.
     */
    private var canSkip = false
    private var skipJob: Job? = null
    private var progressAnimator: ObjectAnimator? = null
    private var adContainerView: View? = null
    private var adVisible = false
    /**
     * This stays "timeout" unless onError gets a code other than 8193.
     */
    private var failReason = "timeout"

    /**
     * getAndSet lets only the first of the calls from onError, handleAd and onStop send a report.
     */
    private val reported = AtomicBoolean(false)

    private val adListener = object : AdListener() {
        override fun onAdShown() {
            super.onAdShown()
            val app = App.get()
            if (!app.hasForegroundActivities()) {
                return
            }
            // This navigates only while no native ad has been drawn by showAd.
            if (!isAdShown()) {
                navigateToMain()
            }
        }

        override fun onError(error: String, code: Int) {
            super.onError(error, code)
            // With code 8193 no report is sent here, and the reason stays "timeout" until onStop
            // reports it.
            if (code != 8193) {
                failReason = "no_fill"
                reportResult()
            }
            if (navigated || paused) {
                finish()
                return
            }
            // Starting this animation cancels the first wait timer, so after an error the user
            // waits one more second instead of the rest of maxWaitMs.
            startProgressAnimation(1000L) {
                navigateToMain()
            }
        }

        override fun onAdOpened() {
            if (!isAdShown()) {
                canSkip = true
            }
        }

        // If the screen has already left, the ad is stored back through AdLoader.putAd under
        // "loading" instead of being shown.
        override fun onAdLoaded(data: AdModel) {
            if (navigated || paused) {
                AdLoader.putAd(data, "loading")
                finish()
                return
            }
            // The 800 ms delay replaces the wait timer. The state is checked again when it ends
            // because the user may have left in the meantime.
            startProgressAnimation(800L) {
                if (navigated || paused) {
                    AdLoader.putAd(data, "loading")
                    finish()
                } else {
                    handleAd(data)
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_start

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize()
        // After any instance has been stopped, later instances skip the server refresh.
        if (stopped) {
            return
        }
        val cs = SessionManager.ServerCache.get().selectedServer
        if (cs.isSmart) {
            return
        }
        // The refresh is not tied to this activity's lifecycle, and GlobalScope.launch with no
        // dispatcher runs it on Dispatchers.Default.
        GlobalScope.launch {
            presenter?.refreshServer(cs)
        }
    }

    override fun onBackPressed() {
        // When resumed from the background, back presses are ignored until navigation finishes the
        // screen.
        if (!resumedFromApp) {
            super.onBackPressed()
        }
    }

    /**
     * 初始化页面数据与流程控制
     */
    private fun initialize() {
        // 是否为从后台返回
        resumedFromApp = intent.getBooleanExtra("is_app_resume", false)
        // Referrer sync and presenter setup happen only on a cold start.
        if (!resumedFromApp) {
            syncReferrer()
            presenter?.initData()
        }

        // 根据是否 VIP 用户确定最大等待时间阈值
        val maxWaitMs = when {
            VipManager.get().isVip() -> 3000L
            else -> App.get().loadingAdWaitTime
        }
        // This first timer runs before the ad request, so any ad callback that starts a new
        // animation cancels it.
        startProgressAnimation(maxWaitMs) {
            if (!canSkip) {
                navigateToMain()
            }
        }

        resetAndLoadAd()

        AdLoader.preloadIfMissing()
        AdLoader.preloadIfMissing("native_home")
    }

    /**
     * 重置广告状态并开始预加载
     */
    private fun resetAndLoadAd() {
        canSkip = false
        adVisible = false
        // adShown is a companion flag, so each new instance clears it.
        adShown = false
        AdLoader.loadAd(App.appContext(), "loading", adListener)
    }

    /**
     * 同步归因标识
     * 归因标识变化时保存新值并重置广告计数
     */
    private fun syncReferrer() {
        val session = SessionManager.ServerCache.get()
        val referrerNow = ReferrerSource.get().referrer()
        val referrerOld = session.referrer
        // When the old value is empty and the new one differs, both blocks run, so the ad counter
        // is also reset and both flags are set.
        if (TextUtils.isEmpty(referrerOld)) {
            session.setReferrer(referrerNow)
        }
        if (referrerNow != referrerOld) {
            session.setReferrer(referrerNow)
            AdCounter.Holder.get().reset()
            session.setReferrerChanged(true)
            session.setReferrerSyncNeeded(true)
        }
    }

    /**
     * 启动进度条动画
     *
     * @param duration 动画时长（毫秒）
     * @param listener 动画执行完成后的回调
     */
    private fun startProgressAnimation(duration: Long, listener: () -> Unit) {
        // A cancelled animator still calls onAnimationEnd, so its listener depends on its own
        // isCanceled flag to skip the callback.
        progressAnimator?.cancel()

        // The Lottie progress moves from 0 to 1 over the given duration, and the end of the
        // animation acts as the timer.
        val animator = ObjectAnimator
            .ofFloat(
                findViewById<LottieAnimationView>(ViewIds.lottieProgress),
                "progress",
                0f,
                1f
            )

        progressAnimator = animator.apply {
            this.duration = duration
            addListener(object : AnimatorListenerAdapter() {
                var isCanceled = false
                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    isCanceled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (isCanceled) {
                        return
                    }
                    listener()
                }
            })
            start()
        }
    }

    /**
     * 根据广告模板渲染广告视图
     *
     * @param ad 原生广告对象
     * @return 是否成功展示广告
     */
    private fun showAd(ad: BaseNativeAd): Boolean {
        // A missing template returns false, and handleAd then navigates away.
        val cfg = ad.templateType ?: return false
        // The container is inflated only once, because a ViewStub cannot be inflated a second
        // time.
        if (adContainerView == null) {
            val value = RandomUtils.randomInt(0, 100)
            // This picks a layout at random by ratio. With style 0.3, values below 30 inflate
            // the primary stub and the rest inflate the secondary one.
            val usePrimaryLayout = value < cfg.style * 100
            adContainerView = if (usePrimaryLayout) {
                findViewById<ViewStub>(ViewIds.adStubPrimary).inflate()
            } else {
                findViewById<ViewStub>(ViewIds.adStubSecondary).inflate()
            }
            if (adContainerView == null) {
                return false
            }
        }

        // Setting canSkip here stops the first wait timer from leaving while the native ad is on
        // screen.
        adContainerView?.let {
            adVisible = true
            canSkip = true
            adShown = true
            val adView = it.findViewById<AdFrameLayout>(R.id.ad_view)
            adView.setAd(ad)
            val adIcon = adView.bindIconView(R.id.ad_icon)
            val adTitle = adView.bindTitleView(R.id.ad_title)
            val adDesc = adView.bindDescriptionView(R.id.ad_desc)
            val adImage = adView.bindMediaView(R.id.admob_media_img)
            val adBtn = adView.bindActionView(R.id.ad_action)
            adView.attachAdChoice(R.id.ad_choice)
            val views = arrayListOf<View>()
            // Only the views whose template flag is enabled are passed to registerAdViews.
            if (cfg.isCtaEnable) views.add(adBtn) else Unit
            if (cfg.isIconEnable) views.add(adIcon) else Unit
            if (cfg.isTitleEnable) views.add(adTitle) else Unit
            if (cfg.isDescEnable) views.add(adDesc) else Unit
            if (cfg.isImgEnable) views.add(adImage) else Unit
            adView.registerAdViews(views)
            setupSkipButton(adView, cfg)
            return true
        }
        return false
    }

    /**
     * 初始化广告跳过按钮
     *
     * @param adView 广告容器
     * @param natCfg 广告配置
     */
    private fun setupSkipButton(adView: AdFrameLayout, natCfg: NativeAdControl) {
        val btnSkip = adView.findViewById<Button>(R.id.btn_skip)
        // The old listener is cleared so the button does nothing during the countdown.
        btnSkip.setOnClickListener(null)
        // Posting waits until the button has been laid out, so its layoutParams exist before they
        // are resized.
        btnSkip.post {
            val lp = btnSkip.layoutParams
            lp.width = ScreenUtils.dpToPx(
                this,
                natCfg.closeSize
            )
            lp.height = ScreenUtils.dpToPx(
                this,
                natCfg.closeSize
            )
            btnSkip.layoutParams = lp
        }
        // Example: with skipTime 3 the button shows 3, 2, 1, 0 over three seconds and then "×".
        // With skipTime 0 the loop is skipped and "×" appears at once. onDestroy cancels this job.
        skipJob = GlobalScope.launch(Dispatchers.Main) {
            var countdownSeconds = natCfg.skipTime
            btnSkip.text = countdownSeconds.toString()
            while (countdownSeconds > 0) {
                delay(1000)
                countdownSeconds--
                btnSkip.text = countdownSeconds.toString()
            }
            val isTopStyle = natCfg.isAutoClose
            // Auto close happens only after a countdown of at least one second. Otherwise the user
            // must tap "×".
            if (isTopStyle && natCfg.skipTime > 0) {
                navigateToMain()
                btnSkip.text = "×"
                return@launch
            }
            // skip 结束或其他样式：显示“×”，点击后退出
            btnSkip.text = "×"
            btnSkip.setOnClickListener {
                navigateToMain()
                canSkip = false
            }
        }
    }

    /**
     * 根据广告类型分发展示逻辑
     *
     * @param ad 广告数据
     */
    private fun handleAd(ad: AdModel) {
        // reportResult runs after runOnUiThread returns. If the caller is already on the UI
        // thread, the block has run by then and adVisible already reflects the ad.
        runOnUiThread {
            if (ad is BaseInterstitialAd) {
                if (ad.isReady) {
                    ad.show(this)
                    //全屏插屏：始终视为可见
                    adVisible = true
                } else {
                    navigateToMain()
                }
            } else if (ad is BaseNativeAd) {
                val adShow = showAd(ad)
                if (!adShow) {
                    navigateToMain()
                }
            }
        }
        reportResult()
    }

    override fun onStop() {
        super.onStop()
        reportResult()
        // The report is sent before this flag is set, so it carries the value left by any earlier
        // stop.
        stopped = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the countdown from touching the button after the activity is gone.
        skipJob?.cancel()
    }

    private fun reportResult() {
        if (!reported.getAndSet(true)) {
            AdReporter.report(stopped, adVisible, failReason)
        }
    }

    /**
     * 跳转至主页面并关闭当前页面
     */
    private fun navigateToMain() {
        if (navigated) {
            return
        }
        navigated = true
        // When resumed from the background, finishing only returns to the activity underneath.
        if (!resumedFromApp) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    override fun createPresenter(): SplashPresenter? {
        return SplashPresenter(this)
    }
}
