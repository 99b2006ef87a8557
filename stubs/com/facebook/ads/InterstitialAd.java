// Stand-in for Meta Audience Network's InterstitialAd: loads through Fill, shows its page in
// AudienceNetworkActivity and reports displayed, impression, click and dismissal.
package com.facebook.ads;

import adstub.Fill;

import android.content.Context;

public final class InterstitialAd implements Ad, adstub.FullScreenAdActivity.Content {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() { return new InterstitialAdLoadConfigBuilder(); }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        Fill.answer(placementId, () -> {
            loaded = true;
            listener.onAdLoaded(this);
        }, () -> listener.onError(this, AdError.NO_FILL));
    }

    public boolean isAdLoaded() { return loaded; }

    /** Shows the ad once; false when it is not loaded. */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        AudienceNetworkActivity.show(context, AudienceNetworkActivity.class, this);
        return true;
    }

    public String text() { return "Audience Network interstitial " + placementId; }

    public void shown() {
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
    }

    public void clicked() { listener.onAdClicked(this); }

    public void closed() { listener.onInterstitialDismissed(this); }

    public final class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() { return new InterstitialLoadAdConfig(listener); }
    }

    public static final class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) { this.listener = listener; }
    }
}
