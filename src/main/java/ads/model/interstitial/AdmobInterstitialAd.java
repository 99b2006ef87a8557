/*
 * Adapts an InterstitialAd from the Google Mobile Ads library to BaseInterstitialAd. Readiness
 * follows the wrapped ad's loaded state, and show forwards to it. setAdmobAd also registers this
 * object for paid events, which go to AdEventTracker with the mediation adapter name and the
 * configured ad id. The listener field relays load, failure, open, click and close events into the
 * AdModel hooks and is exposed through getListener.
 */
package ads.model.interstitial;

import android.app.Activity;

import ad.config.AdIdConfig;
import app.ad.loader.AdEventTracker;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps an interstitial held as InterstitialAd and reports its events through the AdModel callbacks.
 */
public final class AdmobInterstitialAd extends BaseInterstitialAd implements OnPaidEventListener {
    /**
     * This stays null until setAdmobAd runs; isReady, show and onPaidEvent each check for that.
     */
    public InterstitialAd admobAd;

    /**
     * The argument must be non-null, since setOnPaidEventListener(this) is called on it directly;
     * this object is passed as its OnPaidEventListener.
     */
    public final void setAdmobAd(InterstitialAd interstitialAd) {
        this.admobAd = interstitialAd;
        interstitialAd.setOnPaidEventListener(this);
    }

    @Override
    public void show(@Nullable Activity activity) {
        super.show(activity);
        InterstitialAd ad = this.admobAd;
        if (ad != null) {
            // With no ad set, show does nothing beyond the base call.
            ad.show();
        }

    }

    @Override
    public boolean isReady() {
        InterstitialAd ad = this.admobAd;
        // Both conditions are needed: an ad that is set but not yet loaded reports false.
        return ad != null && ad.isLoaded();
    }

    @Override
    public void onPaidEvent(AdValue response) {
        // A null value is dropped without any tracking.
        if(response == null) return;

        String adapterClassName;
        ResponseInfo responseInfo;
        InterstitialAd interstitialAd = this.admobAd;
        // Falls back to "admob" when there is no ad, no response info or no adapter name, so the tracker
        // always gets a non-null name.
        if(interstitialAd == null
            || (responseInfo = interstitialAd.getResponseInfo()) == null
            || (adapterClassName = responseInfo.getMediationAdapterClassName()) == null) {
            adapterClassName =  "admob";
        }

        AdEventTracker.getInstance().trackPaidEvent(response, adapterClassName, getConfig().getAdId());
    }

    public final AdListener getListener() {
        return this.listener;
    }

    /**
     * This is created together with the object, so it exists before any ad is set, and the same
     * instance serves every event.
     */
    public final AdListener listener = new AdListener() {
        @Override
        public void onAdLoaded() {
            Function1<AdModel, Unit> loaded = AdmobInterstitialAd.this.getLoadedListener();
            if (loaded != null) {
                // The loaded hook receives null rather than this model.
                loaded.invoke(null);
            }

        }

        @Override
        public void onAdFailedToLoad(@Nullable LoadAdError loadError) {
            super.onAdFailedToLoad(loadError);
            Function1<String, Unit> failed = AdmobInterstitialAd.this.getFailedListener();
            if (failed != null) {
                String message;
                // Example: a null error, or one whose message is null, yields an empty string, so
                // the failure hook never receives null.
                if (loadError == null || (message = loadError.getMessage()) == null) {
                    message = "";
                }
                failed.invoke(message);
            }

        }

        @Override
        public void onAdOpened() {
            // Opening the ad counts as its impression; trackImpression returns the hook to run,
            // which may be null.
            Function0<Unit> impression = AdmobInterstitialAd.this.trackImpression();
            if (impression != null) {
                impression.invoke();
            }

        }

        @Override
        public void onAdClicked() {
            // Clicks go through the hook returned by trackClick in the same way.
            Function0<Unit> click = AdmobInterstitialAd.this.trackClick();
            if (click != null) {
                click.invoke();
            }

        }

        @Override
        public void onAdClosed() {
            // Closing runs the closed hook directly.
            Function0<Unit> closed = AdmobInterstitialAd.this.getClosedListener();
            if (closed != null) {
                closed.invoke();
            }

        }

    };

    public AdmobInterstitialAd(@NotNull String adPosition, @NotNull AdIdConfig config) {
        super(adPosition, config);
    }
}
