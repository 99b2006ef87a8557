/*
 * Receives the outcome of a full-screen video ad request started by PangleLoader and reports it
 * through the result function. A loaded ad is stored in the prepared PangleFullScreenVideoAd,
 * given its cache duration from the config and passed on; an error passes null.
 */
package ads.loader;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import ad.config.AdIdConfig;
import ads.model.interstitial.PangleFullScreenVideoAd;

import java.util.List;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

public final class FullScreenVideoLoadListener implements TTAdNative.FullScreenVideoAdListener, TTAdNative.NativeAdListener {
    public final Function1 result;
    public final PangleFullScreenVideoAd fullScreenAd;
    public final AdIdConfig adIdConfig;

    public FullScreenVideoLoadListener(Function1 result, PangleFullScreenVideoAd fullScreenAd, AdIdConfig adIdConfig){
        this.result = result;
        this.fullScreenAd = fullScreenAd;
        this.adIdConfig = adIdConfig;
    }

    @Override
    public void onError(int code, @Nullable String message) {
        String errorText = "PangleLoader interstitial error: " + code + " " + message;
        this.result.invoke(null);


    }

    @Override
    public void onFullScreenVideoCached() {
        return;
    }

    @Override
    public void onFullScreenVideoAdLoad(@Nullable TTFullScreenVideoAd ad) {
        // When the ad is null, neither the result function nor anything else is invoked.
        if (ad != null) {
            this.fullScreenAd.setFullScreenVideoAd(ad);
            this.fullScreenAd.setCacheDuration(this.adIdConfig.getExpiredTime());
            this.result.invoke(this.fullScreenAd);
        }
        return;
    }

    /**
     * The NativeAdListener side receives native ad lists but ignores them; only full-screen
     * results are reported.
     */
    @Override
    public void onNativeAdLoad(@Nullable List<TTNativeAd> ads) {
        return;
    }
}
