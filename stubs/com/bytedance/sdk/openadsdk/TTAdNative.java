// Stand-in for Pangle's TTAdNative: loads feed and full-screen video ads. The answer follows the
// code id: one containing "nofill" (or an empty id) gets error 20001 (no ad), any other id an ad;
// it comes later on the main looper (the shared Fill), 10 s later for an id containing "slow".
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public final class TTAdNative {
    private final Context context;

    TTAdNative(Context context) { this.context = context; }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        String id = slot.getCodeId();
        adstub.Fill.answer(id, () -> listener.onFeedAdLoad(Collections.singletonList(new TTFeedAd(context, id))), () -> listener.onError(20001, "no ad"));
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        String id = slot.getCodeId();
        adstub.Fill.answer(id, () -> {
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(context, id));
            listener.onFullScreenVideoCached();
        }, () -> listener.onError(20001, "no ad"));
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }
}
