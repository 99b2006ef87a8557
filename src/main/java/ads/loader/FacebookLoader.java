/*
 * Loads Facebook interstitial and native ads for a placement and returns them as app-side ad
 * models. Each load creates the SDK ad from the config's ad id and a wrapper model, then fills the
 * wrapper's click, close, impression, loaded and failed hooks with small callback objects. The
 * wrapper's listener goes into the SDK load config, so events reach those hooks. On success the
 * SDK ad is attached or bound, the cache duration comes from the config's expiry time, and the
 * wrapper goes to result. Failure passes null.
 */
package ads.loader;

import android.content.Context;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;

import ad.config.AdIdConfig;
import app.cache.config.AdListener;
import ads.model.interstitial.AdModel;
import ads.model.interstitial.FacebookInterstitialAd;
import ads.model.interstitial.FacebookNativeAd;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Singleton with no state beyond its instance; every load builds its own objects.
 */
public final class FacebookLoader {
   public static final FacebookLoader instance = new FacebookLoader();

   /**
    * Starts an interstitial load; result later receives the wrapper on success or null on error.
    * listener may be null, but the other four parameters are rejected immediately when null.
    */
   public final void loadInterstitial(Context context, String adPosition, AdIdConfig adIdConfig, AdListener listener, Function1<? super AdModel, Unit> result) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(adPosition, "adPosition");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(adIdConfig, "adIdConfig");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
      // The SDK ad is made first so the loaded hook can capture it and hand it to the wrapper
      // after loading.
      InterstitialAd ad = new InterstitialAd(context, adIdConfig.getAdId());
      FacebookInterstitialAd interstitialAd = new FacebookInterstitialAd(adPosition, adIdConfig);
      interstitialAd.setClickListener(new InterstitialClickCallback(listener));
      interstitialAd.setClosedListener(new InterstitialCloseCallback(listener));
      interstitialAd.setImpressionListener(new InterstitialShowCallback(listener));
      // All five hooks are set before loadAd runs below, so none can be missing when the SDK
      // reports events.
      interstitialAd.setLoadedListener(new InterstitialLoadedCallback(interstitialAd, ad, adIdConfig, result));
      interstitialAd.setFailedListener(new InterstitialErrorCallback(result));
      // The wrapper's listener is attached in the same load config that starts the request, which
      // ties listener and load together in one call.
      ad.loadAd(ad.buildLoadAdConfig().withAdListener(interstitialAd.getListener()).build());
   }

   /**
    * Native load follows the interstitial steps, but success binds the SDK native ad to the
    * wrapper instead of just storing it.
    */
   public final void loadNative(Context context, String adPosition, AdIdConfig adIdConfig, AdListener listener, Function1<? super AdModel, Unit> result) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(adPosition, "adPosition");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(adIdConfig, "adIdConfig");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
      NativeAd ad = new NativeAd(context, adIdConfig.getAdId());
      FacebookNativeAd nativeAd = new FacebookNativeAd(adPosition, adIdConfig);
      nativeAd.setClickListener(new NativeClickCallback(listener));
      nativeAd.setClosedListener(new NativeCloseCallback(listener));
      nativeAd.setImpressionListener(new NativeShowCallback(listener));
      nativeAd.setLoadedListener(new NativeLoadedCallback(nativeAd, ad, adIdConfig, result));
      nativeAd.setFailedListener(new NativeErrorCallback(result));
      // Here the listener comes from getAdListener, whereas the interstitial wrapper uses
      // getListener.
      ad.loadAd(ad.buildLoadAdConfig().withAdListener(nativeAd.getAdListener()).build());
   }

   /**
    * Zero-argument click hook for the interstitial wrapper; it relays only when a listener was
    * given.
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
       * With a null listener the click is ignored, not reported.
       */
      private final void notifyAdClicked() {
         AdListener adListener = this.listener;
         if (adListener != null) {
            adListener.onAdClicked();
         }

      }
   }

   /**
    * Interstitial close hook, relaying to onAdClosed.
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
    * Failure hook that takes an error string but forwards none of it.
    */
   private final class InterstitialErrorCallback extends Lambda implements Function1 {
      private final Function1<? super AdModel, Unit> callback;

      public InterstitialErrorCallback(Function1<? super AdModel, Unit> callback) {
         super(1);
         this.callback = callback;
      }

      /**
       * A null message is rejected; a non-null one is dropped and result gets null as the only
       * failure signal.
       */
      public void onAdError(String it) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "");
         this.callback.invoke(null);
      }

      @Override
      public Object invoke(Object value) {
         // A non-String value fails this cast with ClassCastException.
         this.onAdError((String)value);
         return Unit.INSTANCE;
      }
   }

   /**
    * Success hook that finishes the interstitial wrapper before the caller gets it.
    */
   private final class InterstitialLoadedCallback extends Lambda implements Function1 {
      private final FacebookInterstitialAd interstitialAd;
      private final InterstitialAd ad;
      private final AdIdConfig adIdConfig;
      private final Function1<? super AdModel, Unit> callback;

      public InterstitialLoadedCallback(FacebookInterstitialAd interstitialAd, InterstitialAd ad, AdIdConfig adIdConfig, Function1<? super AdModel, Unit> callback) {
         super(1);
         this.interstitialAd = interstitialAd;
         this.ad = ad;
         this.adIdConfig = adIdConfig;
         this.callback = callback;
      }

      /**
       * The argument is ignored; the captured wrapper is filled with the SDK ad and cache duration
       * first, then passed to result, so the caller receives a complete model.
       */
      public void onInterstitialLoaded(AdModel it) {
         this.interstitialAd.setFacebookAd(ad);
         this.interstitialAd.setCacheDuration(adIdConfig.getExpiredTime());
         this.callback.invoke(interstitialAd);
      }

      @Override
      public Object invoke(Object value) {
         this.onInterstitialLoaded((AdModel)value);
         return Unit.INSTANCE;
      }
   }

   /**
    * Interstitial impression hook that relays to onAdShown.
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
    * Native click hook, the same shape as the interstitial one.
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
    * Native failure hook that turns any error into a null result.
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
    * Success hook for native loads, holding the raw SDK ad so it can be bound once loading
    * completes.
    */
   private final class NativeLoadedCallback extends Lambda implements Function1 {
      private final NativeAd ad;
      private final AdIdConfig adIdConfig;
      private final Function1<? super AdModel, Unit> callback;
      private final FacebookNativeAd nativeAd;

      public NativeLoadedCallback(FacebookNativeAd nativeAd, NativeAd ad, AdIdConfig adIdConfig, Function1<? super AdModel, Unit> callback) {
         super(1);
         this.nativeAd = nativeAd;
         this.ad = ad;
         this.adIdConfig = adIdConfig;
         this.callback = callback;
      }

      /**
       * Binding uses the captured SDK ad and the config's ad-control value, not the incoming
       * argument, and happens before result so the caller gets a model ready to use.
       */
      public void onNativeLoaded(AdModel it) {
         this.nativeAd.bindNativeAd(ad, adIdConfig.getAdControl());
         this.nativeAd.setCacheDuration(adIdConfig.getExpiredTime());
         this.callback.invoke(nativeAd);
      }

      @Override
      public Object invoke(Object value) {
         this.onNativeLoaded((AdModel)value);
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

      /**
       * Only this forwarding step depends on the listener; with none set, impressions are dropped.
       */
      private final void notifyAdShown() {
         AdListener adListener = this.listener;
         if (adListener != null) {
            adListener.onAdShown();
         }

      }
   }
}
