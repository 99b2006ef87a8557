// Stand-in for Google Mobile Ads' InterstitialAd (the 19.x API): loads through Fill, shows its page
// in AdActivity and reports opened, impression, paid event, click and close to its listeners.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd implements adstub.FullScreenAdActivity.Content {
    private final Context context;
    private String adUnitId;
    private AdListener listener = new AdListener() { };
    private OnPaidEventListener paidListener;
    private boolean loaded;

    public InterstitialAd(Context context) { this.context = context; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { this.paidListener = listener; }

    public void loadAd(AdRequest request) {
        Fill.answer(adUnitId, () -> {
            loaded = true;
            listener.onAdLoaded();
        }, () -> listener.onAdFailedToLoad(Fill.noFill()));
    }

    public boolean isLoaded() { return loaded; }

    public ResponseInfo getResponseInfo() { return loaded ? new ResponseInfo(Fill.ADAPTER) : null; }

    /** Shows the ad once; a second show, or one before the load, does nothing. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        AdActivity.show(context, AdActivity.class, this);
    }

    public String text() { return "AdMob interstitial " + adUnitId; }

    public void shown() {
        listener.onAdOpened();
        listener.onAdImpression();
        if (paidListener != null) paidListener.onPaidEvent(new AdValue(0, "USD", 0L));
    }

    public void clicked() { listener.onAdClicked(); }

    public void closed() { listener.onAdClosed(); }
}
