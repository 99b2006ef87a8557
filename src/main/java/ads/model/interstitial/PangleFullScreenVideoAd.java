/*
 * Interstitial model for a TTFullScreenVideoAd: readiness only means that an ad has been set, and
 * show plays it in the given activity. setFullScreenVideoAd stores the ad and installs an
 * interaction listener that turns the SDK's show, bar-click and close events into the AdModel
 * impression, click and closed hooks, ignoring completion and skips.
 */
package ads.model.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import ad.config.AdIdConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PangleFullScreenVideoAd extends BaseInterstitialAd {
    public TTFullScreenVideoAd pangleAd;

    public PangleFullScreenVideoAd(String adPosition, AdIdConfig config) {
        super(adPosition, config);
    }

    @Override
    public boolean isReady() {
        // Any ad that has been set counts as ready; no caching or expiry check happens here.
        return this.pangleAd != null;
    }

    @Override
    public void show(@Nullable Activity activity) {
        super.show(activity);
        TTFullScreenVideoAd ad = this.pangleAd;
        if (ad != null) {
            // The activity is null when the no-argument show is used, and it is passed through as
            // it is.
            ad.showFullScreenVideoAd(activity);
        }

    }

    public final void setFullScreenVideoAd(@NotNull TTFullScreenVideoAd ad) {
        this.pangleAd = ad;
        // A new listener is installed on every call, so each newly set ad reports into this model.
        if (ad != null) {
            ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                public void onAdShow() {
                    Function0<Unit> impression = PangleFullScreenVideoAd.this.trackImpression();
                    if (impression != null) {
                        impression.invoke();
                    }

                }

                public void onAdVideoBarClick() {
                    Function0<Unit> click = PangleFullScreenVideoAd.this.trackClick();
                    if (click != null) {
                        click.invoke();
                    }

                }

                public void onAdClose() {
                    Function0<Unit> closed = PangleFullScreenVideoAd.this.getClosedListener();
                    if (closed != null) {
                        closed.invoke();
                    }

                }

                public void onVideoComplete() {
                }

                public void onSkippedVideo() {
                }
            });
        }

    }
}
