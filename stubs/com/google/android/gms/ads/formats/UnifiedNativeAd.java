// Stand-in for Google Mobile Ads' formats.UnifiedNativeAd: a filled native ad whose texts come from
// its ad unit id and whose icon and image are plain colours; UnifiedNativeAdView reports its
// impression (with a paid event) and clicks.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.Fill;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class UnifiedNativeAd {
    private final String adUnitId;
    private final AdListener listener;
    private OnPaidEventListener paidListener;
    private boolean impressed;
    private boolean destroyed;

    public UnifiedNativeAd(String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public String getHeadline() { return "AdMob " + adUnitId; }

    public String getBody() { return "Sponsored content of " + adUnitId; }

    public String getCallToAction() { return "Open"; }

    public NativeAd.Image getIcon() { return new NativeAd.Image(new ColorDrawable(Fill.color(adUnitId))); }

    public MediaContent getMediaContent() { return new MediaContent(new ColorDrawable(Fill.color(adUnitId + "media"))); }

    public ResponseInfo getResponseInfo() { return new ResponseInfo(Fill.ADAPTER); }

    public void setOnPaidEventListener(OnPaidEventListener listener) { this.paidListener = listener; }

    public void destroy() { destroyed = true; }

    void recordImpression() {
        if (impressed || destroyed) return;
        impressed = true;
        listener.onAdImpression();
        if (paidListener != null) paidListener.onPaidEvent(new AdValue(0, "USD", 0L));
    }

    void performClick() {
        if (!destroyed) listener.onAdClicked();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
