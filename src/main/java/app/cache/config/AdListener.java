package app.cache.config;

import ads.model.interstitial.AdModel;

/**
 * Events of one ad request. Every event is empty by default; the names that the loaders call
 * forward to the names that the screens override (onAdFailed -> onAdError/onError/onFailed,
 * onAdLoaded -> onLoaded, onAdShow -> onAdShown -> onAdImpression -> onAdOpened,
 * onAdClick -> onAdClicked, onAdClose -> onAdClosed).
 */
public class AdListener {
    // A failure reported without a code is the loader's own "nothing to show" (8193).
    private static final int CODE_NO_AD = 8193;

    private boolean delivered;

    public boolean isDelivered() { return delivered; }

    public void setDelivered(boolean delivered) { this.delivered = delivered; }

    public void onAdLoaded(AdModel ad) { onLoaded(ad); }

    public void onLoaded(AdModel ad) { }

    public void onAdFailed(String error) { onAdFailed(error, CODE_NO_AD); }

    public void onAdFailed(String error, int code) {
        onAdError(error, code);
        onError(error, code);
        onFailed(error, code);
    }

    public void onAdError(String error, int errorCode) { }

    public void onError(String error, int code) { }

    public void onFailed(String error, int code) { }

    public void onAdShow() { onAdShown(); }

    public void onAdShown() { onAdImpression(); }

    public void onAdImpression() { onAdOpened(); }

    public void onAdOpened() { }

    public void onAdClick() { onAdClicked(); }

    public void onAdClicked() { }

    public void onAdClose() { onAdClosed(); }

    public void onAdClosed() { }
}
