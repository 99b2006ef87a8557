package app.repository.view;

import com.android.billingclient.api.Purchase;
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.VersionInfoEntity;

import ads.model.interstitial.BaseNativeAd;
import vpn.heartbeat.VpnStatus;

/**
 * The home and connect screens as MainPresenter sees them.
 */
public interface MainView {
    // The home native ad is on screen.
    boolean isAdShown();

    // The ad path is skipped (VIP).
    boolean isVipActive();

    // Drop EventBus commands while the connect screen is in front.
    boolean isBlocked();

    void setState(VpnStatus state);

    // "connect_success" or "disconnect"
    void reportEvent(String status);

    void showTips(String title, String content, int icon, String remark);

    default void showTips(String title, String content) {
        showTips(title, content, 0, "");
    }

    default void showDialog(String title, String content, int icon) {
        showTips(title, content, icon, "");
    }

    void showUpdate(VersionInfoEntity info, boolean isAuto);

    default void showBindError(int code) {
    }

    void showBindSuccess(Purchase purchase);

    void showNativeAd(BaseNativeAd ad, boolean intercept);

    void dismissLoading();

    default void onPositionChanged(int resId) {
    }
}
