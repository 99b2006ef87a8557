// Stand-in for Meta Audience Network's NativeAd: loads through Fill; texts come from the placement
// id; registering views fills the media and icon views with plain colours, makes the views report
// clicks and records the impression once laid out.
package com.facebook.ads;

import adstub.Fill;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

public final class NativeAd implements Ad {
    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded, impressed, destroyed;

    public NativeAd(Context context, String placementId) { this.placementId = placementId; }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() { return new NativeAdLoadConfigBuilder(); }

    public void loadAd(NativeLoadAdConfig config) {
        listener = config.listener;
        Fill.answer(placementId, () -> {
            loaded = true;
            listener.onAdLoaded(this);
            listener.onMediaDownloaded(this);
        }, () -> listener.onError(this, AdError.NO_FILL));
    }

    public String getAdHeadline() { return loaded ? "Audience Network " + placementId : null; }

    public String getAdBodyText() { return loaded ? "Sponsored content of " + placementId : null; }

    /**
     * A fixed text for every ad in this stub, where Audience Network gives the call to action that
     * came with the loaded ad.
     */
    public String getAdCallToAction() { return loaded ? "Learn More" : null; }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView) {
        registerViewForInteraction(view, mediaView, adIconView, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
        if (!loaded || destroyed) return;
        fill(mediaView, "media");
        fill(adIconView, "icon");
        for (View clickable : clickableViews) clickable.setOnClickListener(v -> {
            if (!destroyed) listener.onAdClicked(this);
        });
        // Logs the impression after the next layout pass without checking that the view is on
        // screen, unlike Audience Network, which waits until the ad is visible.
        view.post(() -> {
            if (impressed || destroyed) return;
            impressed = true;
            listener.onLoggingImpression(this);
        });
    }

    private void fill(MediaView target, String part) {
        if (target == null) return;
        target.removeAllViews();
        ImageView image = new ImageView(target.getContext());
        image.setImageDrawable(new ColorDrawable(Fill.color(placementId + part)));
        target.addView(image, new MediaView.LayoutParams(MediaView.LayoutParams.MATCH_PARENT, MediaView.LayoutParams.MATCH_PARENT));
    }

    public void destroy() { destroyed = true; }

    public final class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() { return new NativeLoadAdConfig(listener); }
    }

    public static final class NativeLoadAdConfig {
        private final NativeAdListener listener;

        private NativeLoadAdConfig(NativeAdListener listener) { this.listener = listener; }
    }
}
