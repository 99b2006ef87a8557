/*
 * Hosts a native ad from one of several networks inside an ordinary layout. setAd stores the ad
 * and, for AdMob and Facebook ads, makes child 0 the network's own container and moves every other
 * child into it. The bind methods then look up views by id and pass them, with child 0, to the ad
 * object, and registerAdViews or registerWholeAdView hands clicks over the same way. setAd has to
 * come first: without an ad the bind methods only look up and return views.
 */
package com.free.vpn.proxy.hotspot.snapvpn.ad.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.facebook.ads.NativeAdLayout
import com.peldevo.tomato.common.util.DisplayUtils
import ads.model.interstitial.AdMobNativeAd
import ads.model.interstitial.BaseNativeAd
import ads.model.interstitial.FacebookNativeAd
import ads.model.interstitial.PangleFeedAd
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class AdFrameLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private var nativeAd: BaseNativeAd? = null
    private var adWidth = 0

    fun setAd(ad: BaseNativeAd) {
        nativeAd = ad
        val adContainer = createAdContainer(ad)
        if (adContainer != null) {
            // childCount includes the container at index 0, so children 1 to childCount-1 are
            // moved; with only the container present nothing moves.
            val childCount = this@AdFrameLayout.childCount
            if (childCount > 1) {
                moveChildren(this@AdFrameLayout, adContainer, 1, childCount - 1)
            }
        }
    }

    /**
     * Removes from the highest index down so lower indices stay valid, then adds in reverse to
     * keep order: [container, A, B] with 1..2 removes B then A, giving list [B, A], and adds A
     * then B.
     */
    private fun moveChildren(from: ViewGroup, to: ViewGroup, fromIndex: Int, toIndex: Int) {
        val list: MutableList<View> = java.util.ArrayList()
        var i = toIndex
        while (i >= fromIndex) {
            val view: View = from.getChildAt(i)
            list.add(view)
            from.removeViewAt(i)
            --i
        }
        i = list.size
        while (--i >= 0) {
            to.addView(list[i])
        }
    }

    /**
     * Child 0 is reused when it is already the right container, so a second setAd does not nest
     * another one; other ad types get null and the children stay put.
     */
    private fun createAdContainer(ad: BaseNativeAd): ViewGroup? {
        var view: ViewGroup? = null
        if (ad is AdMobNativeAd) {
            val child = getChildAt(0)
            if (child is UnifiedNativeAdView) {
                view = child
            } else {
                view = UnifiedNativeAdView(context)
                addView(
                    view, 0, FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
            }
        } else if (ad is FacebookNativeAd) {
            val child = getChildAt(0)
            if (child is NativeAdLayout) {
                view = child
            } else {
                view = NativeAdLayout(context)
                addView(
                    view, 0, FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
            }
        }
        return view
    }

    fun bindIconView(id: Int): View {
        val view = findViewById<ImageView>(id)
        view.visibility = View.VISIBLE
        val ad = nativeAd
        if (ad != null) {
            val adView = getAdChildView()!!
            ad.bindIcon(adView, view)
        }
        return view
    }

    fun bindTitleView(id: Int): View {
        val view = findViewById<TextView>(id)
        val ad = nativeAd
        if (ad != null) {
            val adView = getAdChildView()!!
            ad.bindTitle(adView, view)
        }
        return view
    }

    fun bindDescriptionView(id: Int): View {
        val view = findViewById<TextView>(id)
        val ad = nativeAd
        if (ad != null) {
            val adView = getAdChildView()!!
            ad.bindDescription(adView, view)
        }
        return view
    }

    fun bindMediaView(id: Int): View {
        var view: View = findViewById<View>(id)
        val ad = nativeAd
        if (ad is AdMobNativeAd) {
            // Only AdMob keeps the layout's own media view, resized to 1.91:1.
            fixAspectRatio(view)
        } else if (ad is FacebookNativeAd) {
            // The view at id must be a Google MediaView here; a Facebook MediaView with the same
            // layout params joins the same parent, the placeholder is hidden, and the new view is
            // the one bound and returned.
            val mediaView = view as MediaView
            val parent = mediaView.parent as ViewGroup
            view = com.facebook.ads.MediaView(mediaView.context)
            view.layoutParams = mediaView.layoutParams
            view.visibility = View.VISIBLE
            parent.addView(view)
            mediaView.visibility = View.GONE
        } else if (ad is PangleFeedAd) {
            // Same swap for Pangle, with a plain ImageView.
            val mediaView = view as MediaView
            val parent = mediaView.parent as ViewGroup
            view = ImageView(mediaView.context)
            view.layoutParams = mediaView.layoutParams
            view.visibility = View.VISIBLE
            parent.addView(view)
            mediaView.visibility = View.GONE
        }
        if (nativeAd != null) {
            val adView = getAdChildView()!!
            nativeAd!!.bindImage(adView, view)
        }
        return view
    }

    fun bindActionView(id: Int): View {
        val view = findViewById<View>(id)
        val ad = nativeAd
        if (ad != null) {
            val adView = getAdChildView()!!
            ad.bindCallToAction(adView, view)
        }
        view.visibility = View.VISIBLE
        return view
    }

    fun attachAdChoice(adChoiceContainer: Int) {
        val ad = nativeAd
        if (ad == null) return
        val container = findViewById<FrameLayout>(adChoiceContainer)
        container.visibility = View.VISIBLE
        ad.bindAdChoices(context, getAdChildView(), container)
    }

    /**
     * After setAd this is the network container the ad objects expect; the bind methods assert it
     * is present.
     */
    private fun getAdChildView(): View {
        return getChildAt(0)
    }

    /**
     * Gives the whole container to the ad instead of a chosen list of clickable views.
     */
    fun registerWholeAdView() {
        val ad = nativeAd
        if (ad == null) {
            return
        }
        ad.registerInteraction(getAdChildView())
    }

    fun registerAdViews(viewList: List<View>) {
        val ad = nativeAd
        if (ad == null) {
            return
        }
        ad.registerClickableViews(getAdChildView(), viewList)
    }

    private fun <T : View> fixAspectRatio(view: T): T {
        // Width comes from adWidth when positive, else the measured width, and one side shrinks to
        // fit 1.91:1: width 382 and height 250 give a desired 200, so height becomes 200; width
        // 382 and height 150 give 200 above 150, so width becomes 286.
        var width = adWidth
        var height = view.height
        if (width <= 0) {
            width = view.width
        }
        if (width > 0 && height > 0) {
            val desiredHeight = (width / 1.91f).toInt()
            if (desiredHeight > height) {
                width = (1.91 * height).toInt()
            } else {
                height = desiredHeight
            }
            val params = view.layoutParams
            // Without layout params the size stays as it is and no retry is made.
            if (params != null) {
                params.width = width
                params.height = height
                view.requestLayout()
            }
        } else {
            // Size unknown yet; retry once the view has been laid out
            DisplayUtils.runAfterLayout(context, view
            ) {
                fixAspectRatio(view)
                // The frame is laid out again so it follows the media view's new size.
                this@AdFrameLayout.requestLayout()
            }
        }
        return view
    }
}
