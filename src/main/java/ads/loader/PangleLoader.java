/*
 * Starts asynchronous ad requests for two formats, full-screen video and feed, through the shared
 * TTAdManager. Each request builds an AdSlot from the configured ad id and creates the ad model up
 * front, with callbacks that forward impressions, clicks and closes to the caller's AdListener.
 * The model then goes to a load listener, which fills it in and passes it to the result function,
 * or passes null on failure.
 */
package ads.loader;

import android.content.Context;

import ad.config.AdIdConfig;
import ads.model.interstitial.AdModel;
import ads.model.interstitial.PangleFeedAd;
import ads.model.interstitial.PangleFullScreenVideoAd;
import app.cache.config.AdListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PangleLoader {
    public static final PangleLoader INSTANCE = new PangleLoader();
    /**
     * Both load methods share this manager, and each request creates a fresh TTAdNative bound to
     * the given context.
     */
    public static TTAdManager adManager = TTAdSdk.getAdManager();

    /**
     * 加载中插广告
     */
    public final void loadFullScreenVideo(Context context, String adPosition, AdIdConfig adIdConfig,
                            AdListener listener, Function1<? super AdModel, Unit> result) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adIdConfig.getAdId())
                .build();
        // The hooks are attached before loading starts, so they are already in place when the load
        // listener publishes the model.
        PangleFullScreenVideoAd fullScreenVideo = new PangleFullScreenVideoAd(adPosition, adIdConfig);
        fullScreenVideo.setImpressionListener(new AdShowCallback(listener));
        fullScreenVideo.setClickListener(new AdClickCallback(listener));
        fullScreenVideo.setClosedListener(new AdCloseCallback(listener));

        adManager.createAdNative(context).loadFullScreenVideoAd(adSlot,
            new FullScreenVideoLoadListener(result, fullScreenVideo, adIdConfig)
        );
    }

    /**
     * 加载自定义广告
     */
    public final void loadFeed(Context context, String adPosition, AdIdConfig adIdConfig,
                 AdListener listener, Function1<? super AdModel, Unit> result) {
        AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(adIdConfig.getAdId())
            .build();

        // Feed ads follow the same order as full-screen video, but use the feed hook classes and
        // FeedLoadListener.
        PangleFeedAd nativeAd = new PangleFeedAd(adPosition, adIdConfig);
        nativeAd.setImpressionListener(new FeedShowCallback(listener));
        nativeAd.setClickListener(new FeedClickCallback(listener));
        nativeAd.setClosedListener(new FeedCloseCallback(listener));

        adManager.createAdNative(context).loadFeedAd(adSlot,
            new FeedLoadListener(result, nativeAd, adIdConfig)
        );
    }
}
