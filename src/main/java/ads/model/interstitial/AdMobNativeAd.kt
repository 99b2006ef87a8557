/*
 * Wraps a loaded AdMob UnifiedNativeAd so that shared native-ad rendering code can fill a layout
 * from it. bindNativeAd has to run first. It stores the ad and control and registers this object
 * for paid events, and every bind method afterwards reads the stored ad. Each bind method copies
 * one asset into a child view and, when the parent is a UnifiedNativeAdView, registers that child
 * as the matching asset view. registerInteraction or registerClickableViews then attaches the ad
 * to the container, and eventListener forwards SDK callbacks to the stored closed, failed,
 * impression and click listeners.
 */
package ads.model.interstitial

import ad.config.AdIdConfig
import ad.config.NativeAdControl
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.ad.loader.AdEventTracker
import app.util.ScreenUtils
import com.free.vpn.proxy.hotspot.snapvpn.R
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.formats.UnifiedNativeAd

class AdMobNativeAd(
    adPosition: String,
    config: AdIdConfig
) : BaseNativeAd(adPosition, config), OnPaidEventListener {

    /**
     * Set by bindNativeAd; until then the ?. reads in the bind methods yield null content.
     */
    private var nativeAd: UnifiedNativeAd? = null
    /**
     * Returned unchanged by getTemplateType and not read anywhere else in this class.
     */
    private var adControl: NativeAdControl? = null

    override fun bindTitle(
        parent: View?,
        child: View
    ) {
        // Non-TextView children are left untouched: they are neither filled nor registered as the
        // headline view.
        if (child is TextView) {
            child.text = nativeAd?.headline
            child.visibility = View.VISIBLE
            // Automatically assign headline for parent UnifiedNativeAdView
            if (parent is UnifiedNativeAdView) {
                parent.headlineView = child
            }
        }
    }

     /**
      * Nothing in this class attaches this listener to an ad, so it only fires once the loading
      * code hands it to the AdMob loader.
      */
     val eventListener = object : AdListener() {
        override fun onAdClosed() {
            getClosedListener()?.invoke()
        }

        override fun onAdFailedToLoad(error: LoadAdError?) {
            super.onAdFailedToLoad(error)
            // A null error is reported as an empty message.
            getFailedListener()?.invoke(error?.message ?: "")
        }

        override fun onAdImpression() {
            // trackImpression sends the show event before returning the listener, so the
            // impression is counted even when no listener is set.
            trackImpression()?.invoke()
        }

        override fun onAdClicked() {
            trackClick()?.invoke()
        }
    }

    /**
     * Walks down the tree from view, clearing the click listener of each view not in
     * clickableViews. A view that is in the list stops the descent, so its children keep their
     * listeners. The content view and its whole subtree are skipped.
     */
    fun clearClickListeners(view: View,clickableViews: List<View>,content: View) {
        if (view === content) return // Skip the AdChoices view
        if (view !in clickableViews) {
            // Not clickable: remove its click listener
            view.setOnClickListener(null)
            // Recurse into children if it's a ViewGroup (for nested views)
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    val child = view.getChildAt(i)
                    clearClickListeners(child,clickableViews,content)
                }
            }
        }
    }

    fun bindNativeAd(nativeAd: UnifiedNativeAd,   adControl: NativeAdControl?) {
        this.nativeAd = nativeAd
        this.adControl = adControl
        // Registers this object so onPaidEvent receives revenue values for this ad.
        nativeAd.setOnPaidEventListener(this)
    }


    override fun onPaidEvent(value: AdValue?) {
        // Falls back to "admob" when there is no response info or no mediation adapter name.
        val adapterName = nativeAd?.responseInfo?.mediationAdapterClassName ?: "admob"
        if (value != null) {
            AdEventTracker.getInstance().trackPaidEvent(value, adapterName, getConfig().adId)
        }
    }

    override fun release() {
        // With no bound ad this does nothing.
        nativeAd?.destroy()
    }

    override fun getTemplateType(): NativeAdControl? {
        return adControl
    }

    override fun registerInteraction(adViewContainer: View) {
        if (adViewContainer is UnifiedNativeAdView) {
            // Attaches the ad to the view; a container of any other type gets nothing attached.
            adViewContainer.nativeAd = nativeAd
        }
    }

    override fun registerClickableViews(adViewContainer: View?, clickableViews: List<View>) {
        if (adViewContainer is UnifiedNativeAdView) {
            adViewContainer.nativeAd = nativeAd
        }
        if (clickableViews.isNotEmpty()) {
            // The container's last child is treated as the content to leave alone, and the walk
            // starts at the container itself. Example: children [title, button, content] with
            // clickableViews [button] clears the container and title, keeps button and skips
            // content. An empty list clears nothing.
            val content = (adViewContainer as ViewGroup).getChildAt(adViewContainer.childCount-1)
            clearClickListeners(adViewContainer,clickableViews,content)
        }
    }

    override fun bindAdChoices(
        context: Context,
        adViewContainer: View?,
        adChoicesViewContainer: FrameLayout
    ) {
        // Earlier children are cleared so that repeated binds leave only one label.
        adChoicesViewContainer.removeAllViews()
        // A plain styled TextView with the google_ad string stands in the AdChoices slot;
        // adViewContainer is not used.
        val adChoices = TextView(context)
        adChoices.setTextColor(Color.parseColor("#03DAC5"))
        adChoices.setBackgroundColor(Color.parseColor("#F5F5F5"))
        adChoices.setTextSize(ScreenUtils.toTextSize(context, 3.2f))
        adChoices.setPadding(
            ScreenUtils.dpToPx(context, 1),
            ScreenUtils.dpToPx(context, 1),
            ScreenUtils.dpToPx(context, 1),
            ScreenUtils.dpToPx(context, 1)
        )
        adChoices.text = context.getString(R.string.google_ad)
        adChoicesViewContainer.addView(adChoices)
    }

    override fun bindCallToAction(parent: View?, child: View) {
        if (child is TextView) {
            child.text = nativeAd!!.callToAction
        } else if (child is Button) {
            child.text = nativeAd!!.callToAction
        }
        // Any view type is made visible and registered as the call-to-action view, even when no
        // text was set on it.
        child.visibility = View.VISIBLE
        if (parent is UnifiedNativeAdView) {
            parent.callToActionView = child
        }
    }

    override fun bindDescription(parent: View?, child: View) {
        if (child is TextView) {
            child.text = nativeAd?.body
            child.visibility = View.VISIBLE
            if (parent is UnifiedNativeAdView) {
                parent.bodyView = child
            }
        }
    }

    override fun bindIcon(parent: View?, child: View) {
        if (child is ImageView) {
            // A missing icon yields a null drawable, which clears the image while still making the
            // view visible.
            child.setImageDrawable(nativeAd?.icon?.drawable)
            child.visibility = View.VISIBLE
            if (parent is UnifiedNativeAdView) {
                parent.iconView = child
            }
        }
    }

    override fun bindImage(parent: View?, child: View) {
        if (child is MediaView) {
            // Only an AdMob MediaView receives media; other child types are ignored.
            child.setMediaContent(nativeAd?.mediaContent)
            child.visibility = View.VISIBLE
            if (parent is UnifiedNativeAdView) {
                parent.mediaView = child
            }
        }
    }
}
