package ads.loader;

import android.content.Context;

import ad.config.AdIdConfig;
import app.cache.config.AdListener;
import ads.model.interstitial.AdMobNativeAd;
import ads.model.interstitial.AdModel;
import ads.model.interstitial.AdmobInterstitialAd;

import h.k.b.d.a.d;
import h.k.b.d.a.e;
import h.k.b.d.a.k_2;
import h.k.b.d.a.x.i_2;

import l.d0.c.l_2;
import l.d0.d.m_2;
import l.v;

public final class AdmobLoader {
   public static final AdmobLoader instance = new AdmobLoader();

   public final void loadBanner(Context context, String adPosition, AdIdConfig adIdConfig, AdListener listener, l_2<? super AdModel, v> result) {
      l.d0.d.l_2.e(context, "context");
      l.d0.d.l_2.e(adPosition, "adPosition");
      l.d0.d.l_2.e(adIdConfig, "adIdConfig");
      l.d0.d.l_2.e(result, "result");
      k_2 adView = new k_2(context);
      adView.g(adIdConfig.getAdId());
      AdmobInterstitialAd ad = new AdmobInterstitialAd(adPosition, adIdConfig);
      ad.setLoadedListener(new BannerLoadedCallback(ad, adView, adIdConfig, result));
      ad.setFailedListener(new BannerErrorCallback(result));
      ad.setClickListener(new BannerClickCallback(listener));
      ad.setClosedListener(new BannerCloseCallback(listener));
      ad.setImpressionListener(new BannerShowCallback(listener));
      adView.d((new e.a()).d());
      adView.e(ad.getListener());
   }

   public final void loadInterstitial(Context context, String adPosition, AdIdConfig adIdConfig, AdListener listener, l_2<? super AdModel, v> result) {
      l.d0.d.l_2.e(context, "context");
      l.d0.d.l_2.e(adPosition, "adPosition");
      l.d0.d.l_2.e(adIdConfig, "adIdConfig");
      l.d0.d.l_2.e(result, "result");
      AdMobNativeAd nativeAd = new AdMobNativeAd(adPosition, adIdConfig);
      nativeAd.setClickListener(new InterstitialClickCallback(listener));
      nativeAd.setClosedListener(new InterstitialCloseCallback(listener));
      nativeAd.setFailedListener(new InterstitialErrorCallback(result));
      nativeAd.setImpressionListener(new InterstitialShowCallback(listener));
      d.a builder = new d.a(context, adIdConfig.getAdId());
      builder.e(new AdViewListener(nativeAd, adIdConfig, result));
      builder.f(nativeAd.getEventListener());
      h.k.b.d.a.x.c.a optionsBuilder = new h.k.b.d.a.x.c.a();
      optionsBuilder.b(0);
      builder.g(optionsBuilder.a());
      builder.a().a((new e.a()).d());
   }

   private final class BannerClickCallback extends m_2 implements l.d0.c.a {
      private final AdListener listener;

      public BannerClickCallback(AdListener listener) {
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

   private final class BannerShowCallback extends m_2 implements l.d0.c.a {
      private final AdListener listener;

      public BannerShowCallback(AdListener listener) {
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

   private final class BannerCloseCallback extends m_2 implements l.d0.c.a {
      private final AdListener listener;

      public BannerCloseCallback(AdListener listener) {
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

   private final class BannerErrorCallback extends m_2 implements l_2 {
      private final l_2<? super AdModel, v> callback;

      public BannerErrorCallback(l_2<? super AdModel, v> callback) {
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

   private final class BannerLoadedCallback extends m_2 implements l_2 {
      private final AdmobInterstitialAd ad;
      private final k_2 adView;
      private final AdIdConfig adIdConfig;
      private final l_2<? super AdModel, v> callback;

      public BannerLoadedCallback(AdmobInterstitialAd ad, k_2 adView, AdIdConfig adIdConfig, l_2<? super AdModel, v> callback) {
         super(1);
         this.ad = ad;
         this.adView = adView;
         this.adIdConfig = adIdConfig;
         this.callback = callback;
      }

      public void onAdLoaded(AdModel it) {
         this.ad.setAdmobAd(adView);
         this.ad.setCacheDuration(adIdConfig.getExpiredTime());
         this.callback.j(ad);
      }

      @Override
      public Object j(Object value) {
         this.onAdLoaded((AdModel)value);
         return v.a;
      }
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

   private static final class AdViewListener implements i_2.a {
      private final AdIdConfig adConfig;
      private final l_2<? super AdModel, v> callback;
      private final AdMobNativeAd nativeAd;

      public AdViewListener(AdMobNativeAd nativeAd, AdIdConfig adConfig, l_2<? super AdModel, v> callback) {
         this.nativeAd = nativeAd;
         this.adConfig = adConfig;
         this.callback = callback;
      }

      @Override
      public final void r(i_2 nativeAd) {
         AdMobNativeAd target = this.nativeAd;
         l.d0.d.l_2.d(nativeAd, "");
         target.bindNativeAd(nativeAd, this.adConfig.getAdControl());
         this.nativeAd.setCacheDuration(this.adConfig.getExpiredTime());
         this.callback.j(this.nativeAd);
      }
   }
}
