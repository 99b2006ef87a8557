/*
 * Presenter for the subscription screen. It sends a billing purchase through PurchaseRepository
 * and turns the backend's answer into either a stored VIP key and expiry or an error code for the
 * view. The view and model are nullable, so every call on them goes through ?.
 */
package com.free.vpn.proxy.hotspot.snapvpn.presenter

import android.content.Context
import app.http.HttpCallback
import app.repository.PurchaseRepository
import com.android.billingclient.api.Purchase
import com.free.vpn.proxy.hotspot.snapvpn.ads.control.VipManager
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.GpBindingEntity
import com.free.vpn.proxy.hotspot.snapvpn.mvp.view.PurchaseView
import mvp.base.BasePresenter
import mvp.http.exception.ApiException

class PurchasePresenter(context: Context) : BasePresenter<PurchaseRepository, PurchaseView>(context) {

    override fun createModel() = PurchaseRepository(context)

    /**
     * Binds the purchase on the backend as MainPresenter.bindPurchase does: the key and expiry
     * that the backend answers make the user VIP.
     */
    fun handlePurchase(purchase: Purchase) {
        view?.showLoading()
        model?.reportPurchase(purchase)?.subscribe(object : HttpCallback<GpBindingEntity>() {
            override fun onError(error: ApiException?) {
                super.onError(error)
                // A failure that carries no ApiException is reported as -1.
                view?.showBindingError(error?.code ?: -1)
            }

            override fun onResponseError(errCode: Int, errMsg: String?) {
                super.onResponseError(errCode, errMsg)
                view?.showBindingError(errCode)
            }

            override fun onSuccess(data: GpBindingEntity) {
                // setKey also records the current time as the purchase time. Once the expiry is
                // stored next, VipManager.isVip() holds while expiredTms lies ahead of now.
                VipManager.current().setKey(data.key)
                VipManager.current().setExpiredTime(data.expiredTms)
                view?.onPurchaseSuccess(purchase)
            }
        })
    }
}
