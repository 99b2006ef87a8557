/*
 * Shows one native ad full screen and blocks closing until a countdown ends. start parks the ad in
 * a companion field, getLayoutId reads the position extra and the ad's template settings and picks
 * a layout, and onCreate binds the ad into AdFrameLayout, registers the enabled parts as clickable
 * and starts the skip countdown. Finishing reports back in a way chosen by the position, and
 * onDestroy stops the countdown and releases the parked ad.
 */
package com.free.vpn.proxy.hotspot.snapvpn.ad

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.peldevo.tomato.common.base.BaseActivity
import app.util.ScreenUtils
import com.free.vpn.proxy.hotspot.snapvpn.R
import com.free.vpn.proxy.hotspot.snapvpn.ViewIds
import com.free.vpn.proxy.hotspot.snapvpn.ad.base.AdFrameLayout
import ad.config.NativeAdControl
import ads.model.interstitial.BaseNativeAd
import app.common.util.IndexedTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.util.Random

class AdActivity : BaseActivity() {
    /**
     * Gate for onBackPressed, set only when the skip countdown ends, so until then the back key
     * does nothing.
     */
    private var canFinish = false

    private var position = "";

    /**
     * The countdown coroutine runs on GlobalScope, so onDestroy must cancel it or it would keep
     * writing to the button after the activity is gone.
     */
    private var skipJob: Job? = null

    override fun getLayoutId(): Int {
        position = intent.getStringExtra("key_position") ?: ""
        // onCreate reads adControl for clickable parts and skip behaviour, so it is filled here,
        // with a fixed default when the ad has no template.
        adControl = pendingAd?.templateType
        if (adControl == null) {
            adControl = NativeAdControl(1f, 5, 32, false, true, true, true, true, true)
        }
        // The style value scales the chance of the top layout. 1f picks it for 100 of the 101
        // possible draws, and 0f never does.
        return if (
                Random().nextInt(101) < 100 * (adControl?.style ?: 1f)
        ) R.layout.layout_ad_large_top else R.layout.layout_ad_large_middle
    }

    override fun finish() {
        // Every exit passes through here, whether from the back key, the skip button or the
        // missing-ad case: clean_ad gets a result, ad_connect gets an EventBus event, and other
        // positions get nothing.
        if (position == "clean_ad") {
            setResult(1000, Intent())
        } else if (position == "ad_connect") {
            EventBus.getDefault().post(IndexedTask(4098))
        }
        super.finish()
    }

    override fun onDestroy() {
        skipJob?.cancel()
        // The static ad is released and cleared so the next start begins with its own ad.
        pendingAd?.release()
        pendingAd = null
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (!canFinish) return
        finish()
    }

    private var adControl: NativeAdControl? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ad = pendingAd
        if (ad == null) {
            // Nothing to show; back is still blocked here, so close directly
            finish()
            return
        }
        val adContainer = findViewById<AdFrameLayout>(ViewIds.adContainer)
        val adLayout = adContainer.findViewById<AdFrameLayout>(R.id.ad_view)
        adLayout.setAd(ad)
        val iconView = adLayout.bindIconView(R.id.ad_icon)
        val titleView = adLayout.bindTitleView(R.id.ad_title)
        val descView = adLayout.bindDescriptionView(R.id.ad_desc)
        val mediaView = adLayout.bindMediaView(R.id.admob_media_img)
        val ctaView = adLayout.bindActionView(R.id.ad_action)
        adLayout.attachAdChoice(R.id.ad_choice)

        // Only parts whose flag is on become clickable; with every flag off the list handed to
        // registerAdViews is empty.
        val adClickViews: MutableList<View> = java.util.ArrayList()

        adControl?.let {
            if (it.isCtaEnable) {
                adClickViews.add(ctaView)
            }
            if (it.isIconEnable) {
                adClickViews.add(iconView)
            }
            if (it.isTitleEnable) {
                adClickViews.add(titleView)
            }
            if (it.isDescEnable) {
                adClickViews.add(descView)
            }
            if (it.isImgEnable) {
                adClickViews.add(mediaView)
            }
            adLayout.registerAdViews(adClickViews)
            initSkipBtn(adLayout, it)
        }
    }

    /**
     * 设置跳过方式
     */
    private fun initSkipBtn(adLayout: AdFrameLayout, config: NativeAdControl) {
        val skipBtn = adLayout.findViewById<Button>(R.id.btn_skip)
        skipBtn.setOnClickListener(null)
        // Posted so layoutParams are read once the button is attached; closeSize is in dp and
        // converted to pixels.
        skipBtn.post(object : Runnable {
            override fun run() {
                val layoutParams = skipBtn.layoutParams
                layoutParams.width = ScreenUtils.dpToPx(this@AdActivity, config.closeSize)
                layoutParams.height = ScreenUtils.dpToPx(this@AdActivity, config.closeSize)
                skipBtn.layoutParams = layoutParams
            }
        })
        // With skipTime 5 the button shows 5, then 4 after a second, down to 0 after five seconds;
        // a start of 0 or less skips the loop.
        var skipTime = config.skipTime
        skipBtn.text = skipTime.toString()
        skipJob = GlobalScope.launch(Dispatchers.Main, block = {
            while (skipTime > 0) {
                delay(1000)
                skipTime--
                skipBtn.text = skipTime.toString()
            }
            canFinish = true

            if (config.isAutoClose && config.skipTime > 0) {
                // canFinish is already true, so this call really finishes. Auto-close needs a
                // positive starting skipTime; otherwise the button becomes an X that closes on
                // tap.
                onBackPressed()
            } else {
                skipBtn.text = "X"
                skipBtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        onBackPressed()
                    }
                })
            }
        })
    }


    companion object {
        private var pendingAd: BaseNativeAd? = null

        fun start(
            context: Context,
            nativeAd: BaseNativeAd,
            adPosition: String,
            requestCode: Int = -1,
            bundle: Bundle? = null,
        ) {
            // The ad travels through this static field, not the intent, so only one pending ad
            // exists at a time. From an Activity it starts for result with requestCode, whose
            // default -1 means no result comes back; any other context needs
            // FLAG_ACTIVITY_NEW_TASK.
            pendingAd = nativeAd
            val intent = Intent(context, AdActivity::class.java)
            intent.putExtra("key_position", adPosition)
            bundle?.let {
                intent.putExtra("key_bundle", it)
            }
            if (context is Activity) {
                context.startActivityForResult(intent, requestCode)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }
}
