/*
 * Loads AdMob interstitial and unified native ads for a placement and returns them to the caller
 * as app-side ad models. Each load builds the SDK ad object and a wrapper model, then fills the
 * wrapper's event hooks with small callback objects. Click, show and close hooks forward to an
 * optional AdListener and do nothing when it is null. On success the SDK ad is attached or bound
 * to the wrapper, its cache duration is taken from the config's expiry time, and the wrapper is
 * passed to result. Error hooks pass null to result instead.
 */
package ads.loader;

import android.content.Context;

import ad.config.AdIdConfig;
import app.cache.config.AdListener;
import ads.model.interstitial.AdMobNativeAd;
import ads.model.interstitial.AdModel;
import ads.model.interstitial.AdmobInterstitialAd;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Singleton with no fields of its own; each load call creates its own SDK objects, wrapper and
 * callbacks, so separate loads share nothing through this class.
 */
public final class AdmobLoader {
   public static final AdmobLoader instance = new AdmobLoader();

   /**
    * Starts an interstitial load and returns at once; the outcome reaches result later, as the
    * wrapper on success or null on error. context, adPosition, adIdConfig and result are rejected
    * immediately when null, while listener may be null because every forwarding hook checks it.
    */
   public final void loadInterstitial(Context context, String adPosition, AdIdConfig adIdConfig, AdListener listener, Function1<? super AdModel, Unit> result) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(adPosition, "adPosition");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(adIdConfig, "adIdConfig");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
      // The raw SDK interstitial is created here so the loaded hook can capture it and attach it
      // to the wrapper once loading succeeds.
      InterstitialAd interstitialAd = new InterstitialAd(context);
      interstitialAd.setAdUnitId(adIdConfig.getAdId());
      AdmobInterstitialAd ad = new AdmobInterstitialAd(adPosition, adIdConfig);
      // The loaded hook captures the wrapper, the SDK ad, the config for expiry time and the
      // result function, so it can finish the model without any lookup.
      ad.setLoadedListener(new InterstitialLoadedCallback(ad, interstitialAd, adIdConfig, result));
      // Failure gives result null rather than a model, so callers must treat null as "no ad for
      // this position".
      ad.setFailedListener(new InterstitialErrorCallback(result));
      ad.setClickListener(new InterstitialClickCallback(listener));
      ad.setClosedListener(new InterstitialCloseCallback(listener));
      ad.setImpressionListener(new InterstitialShowCallback(listener));
      // The request is built with builder defaults only; no extra targeting is added.
      interstitialAd.loadAd((new AdRequest.Builder()).build());
      // The wrapper's listener object becomes the SDK ad's listener, which links SDK events to the
      // hooks set above.
      interstitialAd.setAdListener(ad.getListener());
   }

   /**
    * Native loading differs from the interstitial path: success is delivered through
    * NativeAdLoadedListener, registered with forUnifiedNativeAd, and not through a loaded hook on
    * the wrapper. Failure, click, close and show still go through the wrapper's event listener
    * given to the builder.
    */
   public final void loadNative(Context context, String adPosition, AdIdConfig adIdConfig, AdListener listener, Function1<? super AdModel, Unit> result) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(adPosition, "adPosition");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(adIdConfig, "adIdConfig");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
      AdMobNativeAd nativeAd = new AdMobNativeAd(adPosition, adIdConfig);
      nativeAd.setClickListener(new NativeClickCallback(listener));
      nativeAd.setClosedListener(new NativeCloseCallback(listener));
      nativeAd.setFailedListener(new NativeErrorCallback(result));
      nativeAd.setImpressionListener(new NativeShowCallback(listener));
      // The AdLoader builder takes the context and the ad unit id from the config.
      AdLoader.Builder builder = new AdLoader.Builder(context, adIdConfig.getAdId());
      builder.forUnifiedNativeAd(new NativeAdLoadedListener(nativeAd, adIdConfig, result));
      builder.withAdListener(nativeAd.getEventListener());
      com.google.android.gms.ads.formats.NativeAdOptions.Builder optionsBuilder = new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
      // Only the AdChoices placement is set here; every other native option keeps the builder
      // default.
      optionsBuilder.setAdChoicesPlacement(0);
      builder.withNativeAdOptions(optionsBuilder.build());
      // A new AdLoader is built, used for one request and not kept, so each call fetches at most
      // through its own loader.
      builder.build().loadAd((new AdRequest.Builder()).build());
   }

   /**
    * Zero-argument hook stored as the interstitial wrapper's click listener; it only relays the
    * click to the caller's listener.
    */
   private final class InterstitialClickCallback extends Lambda implements kotlin.jvm.functions.Function0 {
      private final AdListener listener;

      public InterstitialClickCallback(AdListener listener) {
         super(0);
         this.listener = listener;
      }

      @Override
      public Object invoke() {
         notifyAdClicked();
         return Unit.INSTANCE;
      }

      /**
       * When no listener was given, the click is dropped silently.
       */
      private final void notifyAdClicked() {
         AdListener adListener = this.listener;
         if (adListener != null) {
            adListener.onAdClicked();
         }

      }
   }

   /**
    * Impression hook for the interstitial wrapper; it relays to onAdShown.
    */
   private final class InterstitialShowCallback extends Lambda implements kotlin.jvm.functions.Function0 {
      private final AdListener listener;

      public InterstitialShowCallback(AdListener listener) {
         super(0);
         this.listener = listener;
      }

      @Override
      public Object invoke() {
         notifyAdShown();
         return Unit.INSTANCE;
      }

      private final void notifyAdShown() {
         AdListener adListener = this.listener;
         if (adListener != null) {
            adListener.onAdShown();
         }

      }
   }

   /**
    * Close hook for the interstitial wrapper; it relays to onAdClosed when a listener exists.
    */
   private final class InterstitialCloseCallback extends Lambda implements kotlin.jvm.functions.Function0 {
      private final AdListener listener;

      public InterstitialCloseCallback(AdListener listener) {
         super(0);
         this.listener = listener;
      }

      @Override
      public Object invoke() {
         notifyAdClosed();
         return Unit.INSTANCE;
      }

      private final void notifyAdClosed() {
         AdListener adListener = this.listener;
         if (adListener != null) {
            adListener.onAdClosed();
         }

      }
   }

   /**
    * Failure hook that receives an error string from the wrapper but passes none of it on.
    */
   private final class InterstitialErrorCallback extends Lambda implements Function1 {
      private final Function1<? super AdModel, Unit> callback;

      public InterstitialErrorCallback(Function1<? super AdModel, Unit> callback) {
         super(1);
         this.callback = callback;
      }

      /**
       * The message must not be null, though its content is ignored; result is told only that no
       * ad came back.
       */
      public void onAdError(String it) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "");
         this.callback.invoke(null);
      }

      @Override
      public Object invoke(Object value) {
         // A value that is not a String fails the cast with ClassCastException before the error
         // path runs.
         this.onAdError((String)value);
         return Unit.INSTANCE;
      }
   }

   /**
    * Success hook that completes the interstitial wrapper before the caller sees it.
    */
   private final class InterstitialLoadedCallback extends Lambda implements Function1 {
      private final AdmobInterstitialAd ad;
      private final InterstitialAd interstitialAd;
      private final AdIdConfig adIdConfig;
      private final Function1<? super AdModel, Unit> callback;

      public InterstitialLoadedCallback(AdmobInterstitialAd ad, InterstitialAd interstitialAd, AdIdConfig adIdConfig, Function1<? super AdModel, Unit> callback) {
         super(1);
         this.ad = ad;
         this.interstitialAd = interstitialAd;
         this.adIdConfig = adIdConfig;
         this.callback = callback;
      }

      /**
       * The incoming argument is ignored and the captured wrapper is passed on instead. The SDK ad
       * and cache duration are set before result runs, so the caller never gets a half-filled
       * model.
       */
      public void onAdLoaded(AdModel it) {
         this.ad.setAdmobAd(interstitialAd);
         this.ad.setCacheDuration(adIdConfig.getExpiredTime());
         this.callback.invoke(ad);
      }

      @Override
      public Object invoke(Object value) {
         this.onAdLoaded((AdModel)value);
         return Unit.INSTANCE;
      }
   }

   /**
    * Native click hook, same shape as the interstitial one, set on the native wrapper.
    */
   private final class NativeClickCallback extends Lambda implements kotlin.jvm.functions.Function0 {
      private final AdListener listener;

      public NativeClickCallback(AdListener listener) {
         super(0);
         this.listener = listener;
      }

      @Override
      public Object invoke() {
         notifyAdClicked();
         return Unit.INSTANCE;
      }

      private final void notifyAdClicked() {
         AdListener adListener = this.listener;
         if (adListener != null) {
            adListener.onAdClicked();
         }

      }
   }

   /**
    * Native close hook; a null listener makes it do nothing.
    */
   private final class NativeCloseCallback extends Lambda implements kotlin.jvm.functions.Function0 {
      private final AdListener listener;

      public NativeCloseCallback(AdListener listener) {
         super(0);
         this.listener = listener;
      }

      @Override
      public Object invoke() {
         notifyAdClosed();
         return Unit.INSTANCE;
      }

      private final void notifyAdClosed() {
         AdListener adListener = this.listener;
         if (adListener != null) {
            adListener.onAdClosed();
         }

      }
   }

   /**
    * Native failure hook; like the interstitial one, it turns any error into a null result.
    */
   private final class NativeErrorCallback extends Lambda implements Function1 {
      private final Function1<? super AdModel, Unit> callback;

      public NativeErrorCallback(Function1<? super AdModel, Unit> callback) {
         super(1);
         this.callback = callback;
      }

      public void onAdError(String it) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "");
         this.callback.invoke(null);
      }

      @Override
      public Object invoke(Object value) {
         this.onAdError((String)value);
         return Unit.INSTANCE;
      }
   }

   /**
    * Native impression hook that relays to onAdShown.
    */
   private final class NativeShowCallback extends Lambda implements kotlin.jvm.functions.Function0 {
      private final AdListener listener;

      public NativeShowCallback(AdListener listener) {
         super(0);
         this.listener = listener;
      }

      @Override
      public Object invoke() {
         notifyAdShown();
         return Unit.INSTANCE;
      }

      private final void notifyAdShown() {
         AdListener adListener = this.listener;
         if (adListener != null) {
            adListener.onAdShown();
         }

      }
   }

   /**
    * Implements the SDK's native-loaded interface directly instead of a Kotlin function, and is
    * static because it needs nothing from the outer loader.
    */
   private static final class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
      private final AdIdConfig adConfig;
      private final Function1<? super AdModel, Unit> callback;
      private final AdMobNativeAd nativeAd;

      public NativeAdLoadedListener(AdMobNativeAd nativeAd, AdIdConfig adConfig, Function1<? super AdModel, Unit> callback) {
         this.nativeAd = nativeAd;
         this.adConfig = adConfig;
         this.callback = callback;
      }

      @Override
      public final void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
         AdMobNativeAd target = this.nativeAd;
         // Throws at once if the SDK hands over a null ad, before any binding.
         kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(nativeAd, "");
         // The config's ad-control value goes to the wrapper with the SDK ad; how it is used is up
         // to the wrapper.
         target.bindNativeAd(nativeAd, this.adConfig.getAdControl());
         this.nativeAd.setCacheDuration(this.adConfig.getExpiredTime());
         // result gets the same wrapper whose hooks were set in loadNative, now bound and with a
         // cache duration.
         this.callback.invoke(this.nativeAd);
      }
   }
}
