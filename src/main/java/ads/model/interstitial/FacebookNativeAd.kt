/*
 * Wraps a Facebook NativeAd so that shared rendering code can fill a layout from it. adListener
 * turns SDK callbacks into the loaded, failed, click and impression listeners, and getAdListener
 * exposes it for the load call; bindNativeAd then stores the ad. bindIcon and bindImage only
 * gather the icon and media views, which registerInteraction or registerClickableViews pass to the
 * SDK, so those binds must run before registration. The text binds fill TextViews directly and
 * never change visibility.
 */
package ads.model.interstitial

import ad.config.AdIdConfig
import ad.config.NativeAdControl
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener

class FacebookNativeAd(
    position: String,
    config: AdIdConfig
) : BaseNativeAd(position, config) {

    private var nativeAd: NativeAd? = null
    private var adControl: NativeAdControl? = null
    /**
     * Filled by bindImage and bindIcon; registration passes null if those binds did not run or did
     * not succeed.
     */
    private var mediaView: MediaView? = null
    private var iconView: MediaView? = null

    private val adListener = object : NativeAdListener {
        override fun onAdClicked(ad: Ad?) {
            trackClick()?.invoke()
        }

        override fun onAdLoaded(ad: Ad?) {
            if (ad == null) {
                getFailedListener()?.invoke("onAdLoaded but is null")
            } else {
                // The loaded listener receives null rather than this model.
                getLoadedListener()?.invoke(null)
            }
        }

        override fun onError(ad: Ad?, adError: AdError?) {
            // A null error is reported as an empty message.
            getFailedListener()?.invoke(adError?.errorMessage ?: "")
        }

        override fun onLoggingImpression(ad: Ad?) {
            trackImpression()?.invoke()
        }

        // Media download events are ignored.
        override fun onMediaDownloaded(ad: Ad?) {
        }

    }

    fun getAdListener() = adListener

    override fun bindTitle(
        parent: View?,
        child: View
    ) {
        if (child is TextView) {
            nativeAd?.let {
                child.text = it.adHeadline
            }
        }
    }

    fun bindNativeAd(nativeAd: NativeAd, adControl: NativeAdControl?) {
        this.nativeAd = nativeAd
        this.adControl = adControl
    }

    override fun release() {
        super.release()
        // super.release runs first, then the ad is destroyed; with no bound ad only the super call
        // runs.
        nativeAd?.destroy()
    }

    override fun getTemplateType(): NativeAdControl? {
        return adControl
    }

    override fun registerInteraction(adViewContainer: View) {
        // Registration errors are swallowed, so a failed registration leaves the ad unregistered
        // instead of throwing.
        try {
            nativeAd?.registerViewForInteraction(
                adViewContainer,
                mediaView,
                iconView
            )
        } catch (ignore: Exception) {
        }
    }

    override fun registerClickableViews(adViewContainer: View?, clickableViews: List<View>) {
        // A null container registers nothing.
        if (adViewContainer == null) return
        nativeAd?.let {
            // An empty list falls back to registering the whole container, as registerInteraction
            // does.
            val hasClickableView = clickableViews.isNotEmpty()
            try {
                if (hasClickableView) {
                    it.registerViewForInteraction(
                        adViewContainer,
                        mediaView,
                        iconView,
                        clickableViews
                    )
                } else {
                    it.registerViewForInteraction(
                        adViewContainer,
                        mediaView,
                        iconView
                    )
                }
            } catch (ignore: Exception) {
            }
        }
    }

    override fun bindAdChoices(
        context: Context,
        adViewContainer: View?,
        adChoicesViewContainer: FrameLayout
    ) {
        // The options view needs a NativeAdLayout; any other container leaves the AdChoices slot
        // unchanged.
        if (adViewContainer !is NativeAdLayout) {
            return
        }
        nativeAd?.let {
            val adChoicesView = AdOptionsView(context, it, adViewContainer)
            adChoicesViewContainer.removeAllViews()
            // Old children are removed and the options view is inserted at index 0.
            adChoicesViewContainer.addView(adChoicesView, 0)
        }
    }

    override fun bindCallToAction(parent: View?, child: View) {
        nativeAd?.let {
            // A missing ad, or a view that is neither TextView nor Button, leaves the child
            // unchanged; parent is unused.
            when (child) {
                is TextView -> {
                    child.text = it.adCallToAction
                }
                is Button -> {
                    child.text = it.adCallToAction
                }
            }
        }
    }

    override fun bindDescription(parent: View?, child: View) {
        if (child is TextView) {
            nativeAd?.let {
                child.text = it.adBodyText
            }
        }
    }

    override fun bindIcon(parent: View?, child: View) {
        try {
            // A new SDK MediaView is added to the child's parent with the child's layout params,
            // so the icon appears beside the given view rather than inside it. If the parent is
            // not a ViewGroup, the error is swallowed and iconView stays set but unattached.
            iconView = MediaView(child.context)
            (child.parent as ViewGroup).addView(iconView, child.layoutParams)
        } catch (ignore: Exception) {
        }
    }

    override fun bindImage(parent: View?, child: View) {
        // Other view types leave mediaView null, so registration gets no media view.
        if (child is MediaView) {
            mediaView = child
        }
    }
}
