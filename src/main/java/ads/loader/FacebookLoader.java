package ads.loader;

import android.content.Context;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;

import ad.config.AdIdConfig;
import app.cache.config.AdListener;
import ads.model.interstitial.AdModel;
import ads.model.interstitial.FacebookInterstitialAd;
import ads.model.interstitial.FacebookNativeAd;

import l.d0.c.l_2;
import l.d0.d.m_2;
import l.v;

public final class FacebookLoader {
   public static final FacebookLoader instance = new FacebookLoader();

   public final void loadInterstitial(Context context, String adPosition, AdIdConfig adIdConfig, AdListener listener, l_2<? super AdModel, v> result) {
      l.d0.d.l_2.e(context, "context");
      l.d0.d.l_2.e(adPosition, "adPosition");
      l.d0.d.l_2.e(adIdConfig, "adIdConfig");
      l.d0.d.l_2.e(result, "result");
      InterstitialAd ad = new InterstitialAd(context, adIdConfig.getAdId());
      FacebookInterstitialAd interstitialAd = new FacebookInterstitialAd(adPosition, adIdConfig);
      interstitialAd.setClickListener(new InterstitialClickCallback(listener));
      interstitialAd.setClosedListener(new InterstitialCloseCallback(listener));
      interstitialAd.setImpressionListener(new InterstitialShowCallback(listener));
      interstitialAd.setLoadedListener(new InterstitialLoadedCallback(interstitialAd, ad, adIdConfig, result));
      interstitialAd.setFailedListener(new InterstitialErrorCallback(result));
      ad.loadAd(ad.buildLoadAdConfig().withAdListener(interstitialAd.getListener()).build());
   }

   public final void loadNative(Context context, String adPosition, AdIdConfig adIdConfig, AdListener listener, l_2<? super AdModel, v> result) {
      l.d0.d.l_2.e(context, "context");
      l.d0.d.l_2.e(adPosition, "adPosition");
      l.d0.d.l_2.e(adIdConfig, "adIdConfig");
      l.d0.d.l_2.e(result, "result");
      NativeAd ad = new NativeAd(context, adIdConfig.getAdId());
      FacebookNativeAd nativeAd = new FacebookNativeAd(adPosition, adIdConfig);
      nativeAd.setClickListener(new NativeClickCallback(listener));
      nativeAd.setClosedListener(new NativeCloseCallback(listener));
      nativeAd.setImpressionListener(new NativeShowCallback(listener));
      nativeAd.setLoadedListener(new NativeLoadedCallback(nativeAd, ad, adIdConfig, result));
      nativeAd.setFailedListener(new NativeErrorCallback(result));
      ad.loadAd(ad.buildLoadAdConfig().withAdListener(nativeAd.getAdListener()).build());
   }

   private final class InterstitialClickCallback extends m_2 implements l.d0.c.a {
      private final AdListener listener;

      public InterstitialClickCallback(AdListener listener) {
         super(0);
         this.listener = listener;
      }

      @Override
      public Object a() {
         notifyAdClicked();
         return v.a;
      }

      private final void notifyAdClicked() {
         AdListener adListener = this.listener;
         if (adListener != null) {
            adListener.onAdClicked();
         }

      }
   }

   private final class InterstitialCloseCallback extends m_2 implements l.d0.c.a {
      private final AdListener listener;

      public InterstitialCloseCallback(AdListener listener) {
         super(0);
         this.listener = listener;
      }

      @Override
      public Object a() {
         notifyAdClosed();
         return v.a;
      }

      private final void notifyAdClosed() {
         AdListener adListener = this.listener;
         if (adListener != null) {
            adListener.onAdClosed();
         }

      }
   }

   private final class InterstitialErrorCallback extends m_2 implements l_2 {
      private final l_2<? super AdModel, v> callback;

      public InterstitialErrorCallback(l_2<? super AdModel, v> callback) {
         super(1);
         this.callback = callback;
      }

      public void onAdError(String it) {
         l.d0.d.l_2.e(it, "");
         this.callback.j(null);
      }

      @Override
      public Object j(Object value) {
         this.onAdError((String)value);
         return v.a;
      }
   }

   private final class InterstitialLoadedCallback extends m_2 implements l_2 {
      private final FacebookInterstitialAd interstitialAd;
      private final InterstitialAd ad;
      private final AdIdConfig adIdConfig;
      private final l_2<? super AdModel, v> callback;

      public InterstitialLoadedCallback(FacebookInterstitialAd interstitialAd, InterstitialAd ad, AdIdConfig adIdConfig, l_2<? super AdModel, v> callback) {
         super(1);
         this.interstitialAd = interstitialAd;
         this.ad = ad;
         this.adIdConfig = adIdConfig;
         this.callback = callback;
      }

      public void onInterstitialLoaded(AdModel it) {
         this.interstitialAd.setFacebookAd(ad);
         this.interstitialAd.setCacheDuration(adIdConfig.getExpiredTime());
         this.callback.j(interstitialAd);
      }

      @Override
      public Object j(Object value) {
         this.onInterstitialLoaded((AdModel)value);
         return v.a;
      }
   }

   private final class InterstitialShowCallback extends m_2 implements l.d0.c.a {
      private final AdListener listener;

      public InterstitialShowCallback(AdListener listener) {
         super(0);
         this.listener = listener;
      }

      @Override
      public Object a() {
         notifyAdShown();
         return v.a;
      }

      private final void notifyAdShown() {
         AdListener adListener = this.listener;
         if (adListener != null) {
            adListener.onAdShown();
         }

      }
   }

   private final class NativeClickCallback extends m_2 implements l.d0.c.a {
      private final AdListener listener;

      public NativeClickCallback(AdListener listener) {
         super(0);
         this.listener = listener;
      }

      @Override
      public Object a() {
         notifyAdClicked();
         return v.a;
      }

      private final void notifyAdClicked() {
         AdListener adListener = this.listener;
         if (adListener != null) {
            adListener.onAdClicked();
         }

      }
   }

   private final class NativeCloseCallback extends m_2 implements l.d0.c.a {
      private final AdListener listener;

      public NativeCloseCallback(AdListener listener) {
         super(0);
         this.listener = listener;
      }

      @Override
      public Object a() {
         notifyAdClosed();
         return v.a;
      }

      private final void notifyAdClosed() {
         AdListener adListener = this.listener;
         if (adListener != null) {
            adListener.onAdClosed();
         }

      }
   }

   private final class NativeErrorCallback extends m_2 implements l_2 {
      private final l_2<? super AdModel, v> callback;

      public NativeErrorCallback(l_2<? super AdModel, v> callback) {
         super(1);
         this.callback = callback;
      }

      public void onAdError(String it) {
         l.d0.d.l_2.e(it, "");
         this.callback.j(null);
      }

      @Override
      public Object j(Object value) {
         this.onAdError((String)value);
         return v.a;
      }
   }

   private final class NativeLoadedCallback extends m_2 implements l_2 {
      private final NativeAd ad;
      private final AdIdConfig adIdConfig;
      private final l_2<? super AdModel, v> callback;
      private final FacebookNativeAd nativeAd;

      public NativeLoadedCallback(FacebookNativeAd nativeAd, NativeAd ad, AdIdConfig adIdConfig, l_2<? super AdModel, v> callback) {
         super(1);
         this.nativeAd = nativeAd;
         this.ad = ad;
         this.adIdConfig = adIdConfig;
         this.callback = callback;
      }

      public void onNativeLoaded(AdModel it) {
         this.nativeAd.bindNativeAd(ad, adIdConfig.getAdControl());
         this.nativeAd.setCacheDuration(adIdConfig.getExpiredTime());
         this.callback.j(nativeAd);
      }

      @Override
      public Object j(Object value) {
         this.onNativeLoaded((AdModel)value);
         return v.a;
      }
   }

   private final class NativeShowCallback extends m_2 implements l.d0.c.a {
      private final AdListener listener;

      public NativeShowCallback(AdListener listener) {
         super(0);
         this.listener = listener;
      }

      @Override
      public Object a() {
         notifyAdShown();
         return v.a;
      }

      private final void notifyAdShown() {
         AdListener adListener = this.listener;
         if (adListener != null) {
            adListener.onAdShown();
         }

      }
   }
}
