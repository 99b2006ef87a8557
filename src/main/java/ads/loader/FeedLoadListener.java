/*
 * Receives the outcome of a feed ad request started by PangleLoader and reports it through the
 * result function. On success the first loaded TTFeedAd is stored in the PangleFeedAd prepared by
 * the loader, which gets its cache duration from the config and is then passed on; on an error or
 * an empty answer null is passed instead.
 */
package ads.loader;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import ad.config.AdIdConfig;
import ads.model.interstitial.PangleFeedAd;

import java.util.List;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FeedLoadListener implements TTAdNative.FeedAdListener {
    public final Function1 result;
    public final PangleFeedAd feedAd;
    public final AdIdConfig adIdConfig;

    public FeedLoadListener(@NotNull Function1 result, @NotNull PangleFeedAd feedAd, @NotNull AdIdConfig adIdConfig) {
        this.result = result;
        this.feedAd = feedAd;
        this.adIdConfig = adIdConfig;
    }

    @Override
    public void onError(int code, @NotNull String message) {
        String errorText = "PangleLoader native error: " + code + " " + message;
        this.result.invoke(null);


    }

    @Override
    public void onFeedAdLoad(@Nullable List<TTFeedAd> ads) {
        // A null list and an empty list are both treated like a failure, so the caller sees null.
        if (ads == null || ads.isEmpty() == true) {
            this.result.invoke(null);
            return;
        }

        // Only the first ad is used; any further ads in the list are dropped.
        TTFeedAd ad = ads.get(0);
        feedAd.setFeedAd(ad);
        feedAd.setCacheDuration(adIdConfig.getExpiredTime());
        result.invoke(feedAd);
    }
}
