package ads.model.interstitial;

import android.app.Activity;

import ad.config.AdIdConfig;
import ads.tracking.AdEventTracker;

import h.k.b.d.a.c;
import h.k.b.d.a.g_2;
import h.k.b.d.a.k_2;
import h.k.b.d.a.l_2;
import h.k.b.d.a.p_2;
import h.k.b.d.a.s_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps an interstitial held as k_2 and reports its events through the AdModel callbacks.
 */
public final class AdmobInterstitialAd extends BaseInterstitialAd implements p_2 {
    public k_2 admobAd;

    /**
     * The argument must be non-null, since i(this) is called on it directly; this object is passed
     * as its p_2.
     */
    public final void setAdmobAd(k_2 interstitialAd) {
        this.admobAd = interstitialAd;
        interstitialAd.i(this);
    }

    @Override
    public void show(@Nullable Activity activity) {
        super.show(activity);
        k_2 ad = this.admobAd;
        if (ad != null) {
            ad.k();
        }

    }

    @Override
    public boolean getTemplateType() {
        k_2 ad = this.admobAd;
        // False until an ad has been set.
        return ad != null && ad.c();
    }

    @Override
    public void a(g_2 response) {
        // Null responses are dropped without tracking.
        if(response == null) return;

        String adapterClassName;
        s_2 responseInfo;
        k_2 interstitialAd = this.admobAd;
        // Falls back to "admob" when there is no ad, no b() result or no a() name, so the tracker
        // always gets a non-null name.
        if(interstitialAd == null
            || (responseInfo = interstitialAd.b()) == null
            || (adapterClassName = responseInfo.a()) == null) {
            adapterClassName =  "admob";
        }

        AdEventTracker.getInstance().trackPaidEvent(response, adapterClassName, getConfig().getAdId());
    }

    public final c getListener() {
        return this.listener;
    }

    public final c listener = new c() {
        @Override
        public void N() {
            // The loaded callback receives null, not this model.
            Function1<AdModel, Unit> loaded = AdmobInterstitialAd.this.getLoadedListener();
            if (loaded != null) {
                loaded.invoke(null);
            }

        }

        @Override
        public void H(@Nullable l_2 loadError) {
            super.H(loadError);
            Function1<String, Unit> failed = AdmobInterstitialAd.this.getFailedListener();
            if (failed != null) {
                String message;
                // A missing error or message becomes an empty string, so the failed callback never
                // receives null.
                if (loadError == null || (message = loadError.c()) == null) {
                    message = "";
                }
                failed.invoke(message);
            }

        }

        @Override
        public void S() {
            // Impressions and clicks go through the AdModel tracking hooks, not the listener
            // callbacks.
            Function0<Unit> impression = AdmobInterstitialAd.this.trackImpression();
            if (impression != null) {
                impression.invoke();
            }

        }

        @Override
        public void onAdClicked() {
            Function0<Unit> click = AdmobInterstitialAd.this.trackClick();
            if (click != null) {
                click.invoke();
            }

        }

        @Override
        public void B() {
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
