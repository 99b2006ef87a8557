/*
 * Shows the result screen after a VPN connect or disconnect, with a native ad. start() puts a
 * ConnResultEntity under the "result" extra, and onCreate hands it to showResult(). showResult()
 * fills the header, status and server views for the "connect_success" or "disconnect" status, and
 * requests an ad. For a success it starts a main-thread coroutine that ticks the connected time
 * each second. For a disconnect it prints the stored serverTime once. The timer job and the shown
 * ad are both held in fields so that onDestroy can cancel the job and destroy the ad.
 */
package com.free.vpn.proxy.hotspot.snapvpn.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.peldevo.tomato.common.base.BaseActivity
import com.free.vpn.proxy.hotspot.snapvpn.R
import app.ad.loader.AdLoader
import app.ad.loader.AdReporter
import com.free.vpn.proxy.hotspot.snapvpn.ad.base.AdFrameLayout
import app.cache.config.AdListener
import ads.model.interstitial.AdModel
import ads.model.interstitial.BaseNativeAd
import com.free.vpn.proxy.hotspot.snapvpn.base.App
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.ConnResultEntity
import app.common.util.CountryFlags
import app.shadowsocks.config.NoOpHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.text.DecimalFormat

class ConnResultActivity : BaseActivity() {
    companion object {
        /**
         * Writes the entity under the "result" key that showResult() reads back with
         * getSerializableExtra; the two keys must match. Passing 0 as the exit animation leaves
         * the calling activity without one.
         */
        fun start(activityCtx: Activity, result: ConnResultEntity) {
            val intent = Intent(activityCtx, ConnResultActivity::class.java)
            intent.putExtra("result", result)
            activityCtx.startActivity(intent)
            activityCtx.overridePendingTransition(R.anim.anim_right_in, 0)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_connect_result

    /**
     * Set only for a "connect_success" result; otherwise it stays null and the cancel in onDestroy
     * does nothing.
     */
    private var timerJob: Job? = null
    /**
     * Kept only so that onDestroy can release the ad that showNativeAd bound to the layout.
     */
    private var shownAd: BaseNativeAd? = null

    /**
     * Splits milliseconds into zero-padded hours, minutes and seconds joined by two spaces; for
     * example, 3725000 ms gives 3725 s, which prints as "01h  02m  05s".
     */
    private fun formatDuration(time: Long): SpannableStringBuilder {
        val timeInSecond = time / 1000
        val hours = timeInSecond / 3600
        val minute = timeInSecond % 3600 / 60
        val second = timeInSecond % 60

        val decimalFormat = DecimalFormat("00")
        val strHour = decimalFormat.format(hours) + "h"
        val strMinute = decimalFormat.format(minute) + "m"
        val strSecond = decimalFormat.format(second) + "s"

        val spannableString = SpannableStringBuilder()
        spannableString.append(strHour)
        spannableString.append("  ")
        spannableString.append(strMinute)
        spannableString.append("  ")
        spannableString.append(strSecond)

        // Colors black from the largest nonzero unit through the final "s". For 3725000 ms that is
        // the whole text. For 125000 ms ("00h  02m  05s") the span starts just after the "h".
        if (hours > 0) {
            spannableString.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.black)),
                0,
                spannableString.indexOf("s") + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        } else if (minute > 0) {
            spannableString.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.black)),
                spannableString.indexOf("h") + 1,
                spannableString.indexOf("s") + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        } else {
            // When every unit is zero, no span is set and the text keeps the TextView's own color.
            if (second > 0) {
                spannableString.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.black)),
                    spannableString.indexOf("m") + 1,
                    spannableString.indexOf("s") + 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }
        return spannableString
    }

    private fun showResult() {
        // A missing extra, or one of another type, closes the screen before any view is touched or
        // any ad is requested.
        val result = intent.getSerializableExtra("result")
        if (result !is ConnResultEntity) {
            finish()
            return
        }
        // The ad request starts before the views are filled. Its listener may call back later, so
        // it checks isInactive() before it touches the layout.
        loadNativeAd()

        // Only these two status strings change the header. Any other status leaves the layout's
        // default background, icon and texts, but still fills in the server row below.
        if (result.status == "connect_success") {
            findViewById<LinearLayout>(R.id.layout_connect_result).background =
                ContextCompat.getDrawable(this, R.drawable.bg_connect_success)
            Glide.with(this)
                .load(R.drawable.icon_connect_success)
                .into(findViewById<ImageView>(R.id.icon_connect))

            findViewById<TextView>(R.id.tv_title).text =
                getString(R.string.connect_success)
            findViewById<TextView>(R.id.tv_connect_result).text =
                getString(R.string.connect_success)
            // The success screen counts up from zero on the device and does not use
            // result.serverTime.
            startTimer()
        } else if (result.status == "disconnect") {
            findViewById<LinearLayout>(R.id.layout_connect_result).background =
                ContextCompat.getDrawable(this, R.drawable.bg_disconnect)
            Glide.with(this)
                .load(R.drawable.icon_disconnected)
                .into(findViewById<ImageView>(R.id.icon_connect))

            findViewById<TextView>(R.id.tv_title).text =
                getString(R.string.connect_report)
            findViewById<TextView>(R.id.tv_connect_result).text =
                getString(R.string.disconnected)
            // A disconnect shows the stored session length once; no timer runs in this case.
            findViewById<TextView>(R.id.tv_server_connect_time).text =
                formatDuration(result.serverTime)
        }

        // The smart-server result shows a fixed icon and label in place of the country flag and
        // the server name.
        if (result.isSmartServer) {
            Glide.with(this)
                .load(R.drawable.icon_fastest)
                .into(findViewById<ImageView>(R.id.country_flag))
            findViewById<TextView>(R.id.tv_server_name).text =
                getString(R.string.fastest_servers)
        } else {
            val flag = CountryFlags.getFlagResourceByCode((result.countryCode))
            Glide.with(this)
                .load(flag)
                .into(findViewById<ImageView>(R.id.country_flag))
            findViewById<TextView>(R.id.tv_server_name).text =
                result.serverName
        }

        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Requests the "native_result" ad slot with the application context. The result comes back
     * only through the listener below.
     */
    private fun loadNativeAd() {
        AdLoader.loadAd(
            App.instance,
            "native_result",
            object : AdListener() {
                override fun onFailed(error: String, code: Int) {
                    super.onFailed(error, code)
                    // The same slot name is checked here: a failure while the request is still
                    // marked in progress is reported as "timeout", and any other failure as
                    // "no_fill".
                    val reason = if (AdLoader.isRequesting("native_result")) "timeout" else "no_fill"
                    AdReporter.reportRequest(false, reason)
                }

                override fun onLoaded(ad: AdModel) {
                    super.onLoaded(ad)
                    // Only native ads can be shown in this layout, so any other AdModel is dropped
                    // without a report.
                    val nativeAd = ad as? BaseNativeAd ?: return
                    // When isInactive() reports true, the ad is handed back to AdLoader under the
                    // same slot name instead of being shown here.
                    if (isInactive()) {
                        AdLoader.putAd(ad, "native_result")
                    } else {
                        showNativeAd(nativeAd)
                        AdReporter.reportShow(true)
                    }
                }

            },
            true
        )
    }

    /**
     * Hides the placeholder view and inflates the ad template from the ViewStub. It binds each
     * asset view, then registers which views respond to clicks.
     */
    private fun showNativeAd(ad: BaseNativeAd) {
        val holder = findViewById<View>(R.id.ad_holder)
        holder.visibility = View.GONE

        // A ViewStub can inflate only once, because it removes itself from the layout. This method
        // must therefore run at most once for each activity instance.
        val inflated =
            (findViewById<ViewStub>(R.id.vs_native_ad)).inflate()
        val adView = inflated.findViewById<AdFrameLayout>(R.id.ad_view)
        adView.setAd(ad)
        shownAd = ad

        val iconView = adView.bindIconView(R.id.ad_icon)
        val titleView = adView.bindTitleView(R.id.ad_title)
        val descView = adView.bindDescriptionView(R.id.ad_desc)
        val imgView = adView.bindMediaView(R.id.admob_media_img)
        val ctaView = adView.bindActionView(R.id.ad_action)
        adView.attachAdChoice(R.id.ad_choice)
        val type = ad.getTemplateType()
        // Without a template type, the whole ad view is made clickable. With one, only the asset
        // views that the template enables are registered.
        if (type == null) {
            adView.registerWholeAdView()
        } else {
            val list = arrayListOf<View>()
            if (type.isCtaEnable()) {
                list.add(ctaView)
            } else {
                // has no cta view
                NoOpHolder
            }
            if (type.isIconEnable()) {
                list.add(iconView)
            } else {
                // has no icon view
                NoOpHolder
            }
            if (type.isTitleEnable()) {
                list.add(titleView)
            } else {
                // has no title view
                NoOpHolder
            }
            if (type.isDescEnable()) {
                list.add(descView)
            } else {
                // has no desc view
                NoOpHolder
            }
            if (type.isImgEnable()) {
                list.add(imgView)
            } else {
                // has no media view
                NoOpHolder
            }
            adView.registerAdViews(list)
        }
    }

    /**
     * The loop never ends by itself. It uses GlobalScope rather than a lifecycle scope, so it
     * stops only when onDestroy cancels timerJob.
     */
    private fun startTimer() {
        timerJob = GlobalScope.launch(Dispatchers.Main) {
            // The count starts at 1 ms, so the first update, after one second, shows 1001 ms as
            // "00h  00m  01s".
            var time: Long = 1
            delay(1000)
            while (true) {
                time += 1000
                findViewById<TextView>(R.id.tv_server_connect_time).text =
                    formatDuration(time)
                delay(1000)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showResult()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The job is cancelled and cleared before the ad is destroyed, so the timer no longer
        // writes to this activity's views.
        timerJob?.cancel()
        timerJob = null
        shownAd?.destroy()
    }
}
