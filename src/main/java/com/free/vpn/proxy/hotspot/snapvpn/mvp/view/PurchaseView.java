package com.free.vpn.proxy.hotspot.snapvpn.mvp.view;

import com.android.billingclient.api.Purchase;

/**
 * The subscription screen as PurchasePresenter sees it.
 */
public interface PurchaseView {
    void showLoading();

    void showBindingError(int errorCode);

    void onPurchaseSuccess(Purchase purchase);
}
