/*
 * Adapts a com.facebook.ads InterstitialAd to BaseInterstitialAd. The ad is attached through
 * setFacebookAd, and isReady and show both act on it, doing nothing while it is unset. The
 * listener field relays display, dismissal, error, load and click events into the AdModel hooks
 * and is exposed through getListener.
 */
package ads.model.interstitial;

import android.app.Activity;

import ad.config.AdIdConfig;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FacebookInterstitialAd extends BaseInterstitialAd {
    public com.facebook.ads.InterstitialAd facebookAd;

    public final void setFacebookAd(@NotNull InterstitialAd ad) {
        this.facebookAd = ad;
    }

    @Override
    public void show(@Nullable Activity activity) {
        super.show(activity);
        InterstitialAd ad = this.facebookAd;
        if (ad != null) {
            ad.show();
        }

    }

    @Override
    public boolean isReady() {
        InterstitialAd ad = this.facebookAd;
        // This returns false both when no ad is set and when the set ad has not finished loading.
        return ad != null && ad.isAdLoaded() == true;
    }

    public final InterstitialAdListener getListener() {
        return this.listener;
    }

    public final InterstitialAdListener listener = new InterstitialAdListener() {
        public void onInterstitialDisplayed(Ad ad) {
            // Displaying the ad counts as its impression.
            Function0<Unit> impression = FacebookInterstitialAd.this.trackImpression();
            if (impression != null) {
                impression.invoke();
            }

        }

        public void onInterstitialDismissed(Ad ad) {
            // Dismissal runs the closed hook.
            Function0<Unit> closed = FacebookInterstitialAd.this.getClosedListener();
            if (closed != null) {
                closed.invoke();
            }

        }

        public void onError(Ad ad, AdError error) {
            Function1<String, Unit> failed = FacebookInterstitialAd.this.getFailedListener();
            if (failed != null) {
                String errorMessage;
                // Example: an error with a null message yields an empty string, so the failure
                // hook never receives null.
                if (error == null || (errorMessage = error.getErrorMessage()) == null) {
                    errorMessage = "";
                }
                failed.invoke(errorMessage);
            }

        }

        public void onAdLoaded(Ad ad) {
            Function1<AdModel, Unit> loaded = FacebookInterstitialAd.this.getLoadedListener();
            if (loaded != null) {
                // The loaded hook receives null, not this model.
                loaded.invoke(null);
            }

        }

        public void onAdClicked(Ad ad) {
            Function0<Unit> click = FacebookInterstitialAd.this.trackClick();
            if (click != null) {
                click.invoke();
            }

        }

        // The library's own impression logging is ignored; impressions are counted only from
        // onInterstitialDisplayed.
        public void onLoggingImpression(Ad ad) {
        }
    };

    public FacebookInterstitialAd(@NotNull String position, @NotNull AdIdConfig config) {
        super(position, config);
    }
}
