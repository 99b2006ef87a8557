/*
 * Base for interstitial ad models: subclasses report readiness and extend show, which must call
 * through to this version; the no-argument show passes a null activity.
 */
package ads.model.interstitial;

import android.app.Activity;

import androidx.annotation.CallSuper;

import ad.config.AdIdConfig;

// 所有继承InterstitialAd的广告，实现这个方法
public abstract class BaseInterstitialAd extends AdModel {

    // 能否获取/有没有可展示的广告
    abstract public boolean isReady();

    @CallSuper
    public void show(Activity activity) {
        String message = "InterstitialAd showing:" + this;
    }

    public void show() { show(null); }

    public BaseInterstitialAd(String adPosition, AdIdConfig config) {
        super(adPosition, config);
    }
}
