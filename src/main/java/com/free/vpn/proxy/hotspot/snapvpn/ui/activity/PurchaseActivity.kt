/*
 * Runs the subscription purchase screen. Its price labels are restyled, and each button asks
 * PayViewModel to buy a product id. The view model's billingFlowEvent opens the store's billing
 * flow through the app-wide BillingClientLifecycle. That object's purchaseEvent then returns
 * purchases. The first unacknowledged purchase is acknowledged and passed to the presenter. The
 * PurchaseView callbacks show the outcome: a success dialog that closes the screen when dismissed,
 * or an error toast that closes it right away.
 */
package com.free.vpn.proxy.hotspot.snapvpn.ui.activity

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.peldevo.tomato.common.base.BaseMvpActivity
import com.free.vpn.proxy.hotspot.snapvpn.R
import com.free.vpn.proxy.hotspot.snapvpn.base.App
import com.free.vpn.proxy.hotspot.snapvpn.billing.BillingClientLifecycle
import app.repository.PurchaseRepository
import com.free.vpn.proxy.hotspot.snapvpn.mvp.view.PurchaseView
import com.free.vpn.proxy.hotspot.snapvpn.presenter.PurchasePresenter
import com.free.vpn.proxy.hotspot.snapvpn.ui.view.LoadingDialog
import com.free.vpn.proxy.hotspot.snapvpn.ui.view.PaySuccessDialog
import app.common.util.NoOpPopupListener
import com.free.vpn.proxy.hotspot.snapvpn.viewmodel.PayViewModel
import com.lxj.xpopup.core.BasePopupView
import com.peldevo.tomato.common.util.ToastUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback

class PurchaseActivity : BaseMvpActivity<PurchaseRepository, PurchaseView, PurchasePresenter>(), PurchaseView,
    View.OnClickListener {
    override fun getLayoutId(): Int = R.layout.activity_payment

    /**
     * Created on the first showLoading call and reused after that, so repeated calls show the same
     * popup.
     */
    private var loadingDialog: LoadingDialog? = null
    override fun showLoading() {
        if (loadingDialog == null) {
            val builder = XPopup.Builder(this)
            builder.dismissOnTouchOutside(false)
            builder.setPopupCallback(object : SimpleCallback() {
                // A back press on the loading popup is passed on to the activity and then
                // consumed, so the popup itself does not handle it.
                override fun onBackPressed(popupView: BasePopupView?): Boolean {
                    onBackPressed()
                    return true
                }
            })

            val dialog = LoadingDialog(this)
            builder.asCustom(dialog)
            loadingDialog = dialog
        }
        loadingDialog?.show()
    }

    /**
     * Does nothing if the loading popup was never created.
     */
    fun dismissLoading() {
        val dialog = this.loadingDialog
        if (dialog == null) {
            return
        }
        dialog.dismiss()
    }

    private var viewModel: PayViewModel? = null

    override fun createPresenter(): PurchasePresenter {
        return PurchasePresenter(this)
    }

    /**
     * Any binding error code shows the same long toast and then closes the screen.
     */
    override fun showBindingError(errorCode: Int) {
        ToastUtil.show(
            this,
            this.getString(R.string.binding_error),
            Toast.LENGTH_LONG
        )
        finish()
    }

    private var billingLifecycle: BillingClientLifecycle? = null

    /**
     * Acknowledges the purchase token again before it shows the success dialog.
     */
    override fun onPurchaseSuccess(purchase: Purchase) {
        billingLifecycle?.acknowledgePurchase(purchase.purchaseToken)

        // Touching outside cannot close the dialog, but the back button can. Any dismissal
        // finishes the activity.
        val builder = XPopup.Builder(this)
        builder.dismissOnTouchOutside(false)
        builder.dismissOnBackPressed(true)
        builder.setPopupCallback(object : NoOpPopupListener() {
            override fun onDismiss(popupView: BasePopupView) {
                finish()
            }

        })
        val dialog = PaySuccessDialog(this)
        builder.asCustom(dialog)
        dialog.show()
    }

    /**
     * Enlarges to 1.6 times and bolds the text between the first "$" and the first "."; in
     * "$9.99", for example, only "9" is styled. The text must contain a "." that lies after the
     * "$", or setSpan throws.
     */
    private fun formatPrice(price: String): SpannableString {
        val spannableString = SpannableString(price)
        spannableString.setSpan(
            RelativeSizeSpan(1.6f), spannableString.indexOf("$") + 1,
            spannableString.indexOf("."), Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD), spannableString.indexOf("$") + 1,
            spannableString.indexOf("."), Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        return spannableString
    }

    /**
     * Rewrites the price texts from the layout in place. It must run before anything else changes
     * those texts.
     */
    private fun setupViews() {
        //monthly
        findViewById<TextView>(R.id.tv_monthly_price).let {
            it.text = formatPrice(it.text.toString())
        }

        //yearly
        findViewById<TextView>(R.id.tv_yearly_price).let {
            it.text = formatPrice(it.text.toString())
        }

        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.btn_pay_monthly).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.btn_pay_yearly).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_month_trial).setOnClickListener(this)
    }

    /**
     * The back button and three product ids are handled here. A click before viewModel is set is
     * ignored, because of the safe call.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> {
                this.onBackPressed()
            }
            R.id.btn_pay_monthly -> {
                viewModel?.buy("vip_month")
            }
            R.id.btn_pay_yearly -> {
                viewModel?.buy("vip_year")
            }
            R.id.btn_month_trial -> {
                viewModel?.buy("vip_month2")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupViews()
        viewModel = ViewModelProvider(this).get(PayViewModel::class.java)
        // The billing client belongs to the App instance and is shared, not created for each
        // activity.
        billingLifecycle = (application as App).billingClientLifecycle

        try {
            // Registers the shared billing object as an observer of this activity's lifecycle. Any
            // exception thrown here is ignored, and setup goes on.
            lifecycle.addObserver(billingLifecycle!!)
        } catch (e: Exception) {
        }
        // Only the first unacknowledged purchase in each list is handled. A null list, or one in
        // which every purchase is acknowledged, does nothing. The elements are assumed to be
        // non-null.
        billingLifecycle?.purchaseEvent?.observe(this, object : Observer<List<Purchase?>> {
            override fun onChanged(purchases: List<Purchase?>?) {
                if (purchases == null) {
                    return
                }
                var pay: Purchase? = null
                for (purchase in purchases) {
                    if (purchase!!.isAcknowledged) {
                        continue
                    }
                    pay = purchase
                    break
                }
                if (pay == null) {
                    return
                }
                // Acknowledge the purchase if it hasn't already been acknowledged.
                billingLifecycle?.acknowledgePurchase(pay.purchaseToken)
                presenter?.handlePurchase(pay)
            }
        })
        // A null BillingFlowParams is ignored. Each non-null value opens one billing flow on this
        // activity.
        viewModel?.billingFlowEvent?.observe(this, object : Observer<BillingFlowParams?> {
            override fun onChanged(billingFlowParams: BillingFlowParams?) {
                if (billingFlowParams != null) {
                    billingLifecycle?.launchBillingFlow(this@PurchaseActivity, billingFlowParams)
                }
            }
        })

        viewModel?.purchaseResultEvent?.observe(this, object : Observer<Int?> {
            override fun onChanged(code: Int?) {
                // The loading popup is dismissed for every result code before the code is looked
                // at.
                dismissLoading()

                code.let {
                    when (it) {
                        -1 -> {

                        }
                        -2 -> {

                        }
                        -3 -> {

                        }
                        1 -> {

                        }
                    }
                }
            }
        })
    }
}
