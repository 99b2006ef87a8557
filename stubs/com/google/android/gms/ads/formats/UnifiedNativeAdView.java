// Stand-in for Google Mobile Ads' formats.UnifiedNativeAdView: the wrapper of a native ad; setting
// the ad makes its asset views report clicks and, once laid out, records the impression.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView, callToActionView, bodyView, iconView;
    private MediaView mediaView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context) { super(context); }

    public View getHeadlineView() { return headlineView; }

    public void setHeadlineView(View view) { headlineView = view; }

    public View getCallToActionView() { return callToActionView; }

    public void setCallToActionView(View view) { callToActionView = view; }

    public View getBodyView() { return bodyView; }

    public void setBodyView(View view) { bodyView = view; }

    public View getIconView() { return iconView; }

    public void setIconView(View view) { iconView = view; }

    public MediaView getMediaView() { return mediaView; }

    public void setMediaView(MediaView view) { mediaView = view; }

    public UnifiedNativeAd getNativeAd() { return nativeAd; }

    public void setNativeAd(UnifiedNativeAd ad) {
        nativeAd = ad;
        if (ad == null) return;
        for (View asset : new View[]{headlineView, callToActionView, bodyView, iconView, mediaView}) {
            if (asset != null) asset.setOnClickListener(v -> ad.performClick());
        }
        post(ad::recordImpression);
    }
}
