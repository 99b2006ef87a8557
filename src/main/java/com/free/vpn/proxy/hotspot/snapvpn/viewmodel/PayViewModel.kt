package com.free.vpn.proxy.hotspot.snapvpn.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.billingclient.api.BillingFlowParams
import com.free.vpn.proxy.hotspot.snapvpn.base.App

/**
 * Turns a product id into the billing flow for it, from the product details that the app's
 * billing client has queried.
 */
class PayViewModel : ViewModel() {
    private val billing = App.instance.billingClientLifecycle

    val billingFlowEvent = MutableLiveData<BillingFlowParams?>()

    /**
     * How a purchase attempt ended without a purchase: the billing client's response codes
     * (1 USER_CANCELED, 5 DEVELOPER_ERROR, 7 ITEM_ALREADY_OWNED, -3 no result), or -1 when the
     * product has no details.
     */
    val purchaseResultEvent = MediatorLiveData<Int?>().apply {
        addSource(billing.billingResponseEvent) { value = it }
    }

    fun buy(sku: String) {
        val details = billing.skuDetailsLiveData.value?.get(sku)
        if (details == null) {
            purchaseResultEvent.value = -1
            return
        }
        billingFlowEvent.value = BillingFlowParams.newBuilder().setSkuDetails(details).build()
    }
}
