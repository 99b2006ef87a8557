/*
 * Shows a result screen with a number and a unit taken from the intent extras, a back icon that
 * finishes the activity, and a native ad. The ad is requested from AdLoader under the key
 * clean_result_ad. If the screen is inactive when the ad arrives, the ad is handed back to
 * AdLoader; otherwise it is inflated into a ViewStub and bound. onDestroy destroys the ad that was
 * shown, and findCachedViewById memoizes view lookups in a map.
 */
package com.free.vpn.proxy.hotspot.snapvpn.clean;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.tomato.common.base.BaseActivity;
import com.free.vpn.proxy.hotspot.snapvpn.R;
import com.free.vpn.proxy.hotspot.snapvpn.ad.base.AdFrameLayout;
import com.free.vpn.proxy.hotspot.snapvpn.base.App;

import app.ad.loader.AdLoader;
import app.analytics.AnalyticsTracker;
import app.cache.config.AdListener;

import ads.model.interstitial.AdModel;
import ads.model.interstitial.BaseNativeAd;

import ad.config.NativeAdControl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 清理结果页面。
 */
public final class CleanResultActivity extends BaseActivity {
    /**
     * Set only in showNativeAd and destroyed in onDestroy.
     */
    public BaseNativeAd nativeAd;
    // 视图缓存
    public HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras "num" and "unit" are displayed as given; a missing extra yields null, which
        // TextView shows as empty text.
        TextView tv_num = (TextView) findCachedViewById(R.id.tv_num);
        tv_num.setText(getIntent().getStringExtra("num"));
        TextView tv_unit = (TextView) findCachedViewById(R.id.tv_unit);
        tv_unit.setText(getIntent().getStringExtra("unit"));
        ((ImageView) findCachedViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
        // The callback may arrive after the screen has gone to the background or closed, hence the
        // isInactive check inside it.
        AdLoader.INSTANCE.loadAd(App.Companion.getInstance(), "clean_result_ad", new AdListener() {
            @Override
            public void onAdLoaded(AdModel ad) {
                super.onAdLoaded(ad);
                // Ads that are not native ads are ignored.
                if (!(ad instanceof BaseNativeAd)) {
                    return;
                }
                // An inactive screen hands the ad back to AdLoader under the same key instead of
                // showing it.
                if (CleanResultActivity.this.isInactive()) {
                    AdLoader.INSTANCE.putAd(ad, "clean_result_ad");
                } else {
                    showAdForActivity(CleanResultActivity.this, (BaseNativeAd) ad);
                }
            }
        }, true, false, null);
        // The show event is logged once per onCreate.
        AnalyticsTracker.Companion.getInstance().logAction("clean_result_show");
    }

    /**
     * 显示原生广告。
     */
    public final void showNativeAd(BaseNativeAd ad) {
        // Kept so onDestroy can release it.
        this.nativeAd = ad;
        View ad_holder = findCachedViewById(R.id.ad_holder);
        // Hides the placeholder before the real ad layout is inflated.
        ad_holder.setVisibility(View.GONE);
        // A ViewStub can be inflated only once and is removed from the hierarchy afterward, so
        // this method must run at most once per activity.
        View adLayout = ((ViewStub) findViewById(R.id.ad_view_stub)).inflate();
        AdFrameLayout ad_view = adLayout.findViewById(R.id.ad_view);
        ad_view.setAd(ad);
        View adIconView = ad_view.bindIconView(R.id.ad_icon);
        View titleView = ad_view.bindTitleView(R.id.ad_title);
        View descView = ad_view.bindDescriptionView(R.id.ad_desc);
        View mediaView = ad_view.bindMediaView(R.id.admob_media_img);
        View actionView = ad_view.bindActionView(R.id.ad_action);
        ad_view.attachAdChoice(R.id.ad_choice);
        // With no template the whole ad view is clickable. Otherwise only the enabled parts are
        // clickable; for example, with CTA and title enabled the list is [actionView, titleView].
        NativeAdControl adControl = ad.getTemplateType();
        if (adControl == null) {
            ad_view.registerWholeAdView();
        } else {
            ArrayList<View> clickViews = new ArrayList<>();
            if (adControl.isCtaEnable()) {
                clickViews.add(actionView);
            }

            if (adControl.isIconEnable()) {
                clickViews.add(adIconView);
            }

            if (adControl.isTitleEnable()) {
                clickViews.add(titleView);
            }

            if (adControl.isDescEnable()) {
                clickViews.add(descView);
            }

            if (adControl.isImgEnable()) {
                clickViews.add(mediaView);
            }
            ad_view.registerAdViews(clickViews);
        }
    }

    /**
     * 显示广告。
     */
    public static final void showAdForActivity(CleanResultActivity activity, BaseNativeAd ad) {
        // Static entry point used by the anonymous ad listener.
        activity.showNativeAd(ad);
    }

    @Override
    public void onDestroy() {
        // The ad is released before super.onDestroy.
        AdModel adModel = this.nativeAd;
        if (adModel != null) {
            adModel.destroy();
        }

        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_clean_result;
    }

    /**
     * Creates the map on first use. A null lookup result is stored but still fails the null check,
     * so that id is looked up again on the next call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
