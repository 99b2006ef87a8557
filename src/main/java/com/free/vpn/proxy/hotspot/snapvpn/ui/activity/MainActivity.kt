/*
 * Drives the home screen of a VPN client. Taps become presenter calls for connecting, update
 * checks and purchase binding, and presenter callbacks update the connect button, the VIP panel,
 * the badges and the native ad slot. Billing results arrive through purchaseObserver, which
 * filters them and passes new ones to presenter.bindPurchase. restorePending is shared by the
 * restore tap, the observer and both bind callbacks, so a restore ends in a single toast. setState
 * keeps connectionIdle in step with the VPN status, and canStartConnect reads it to block repeat
 * taps before asking for VPN permission.
 */
package com.free.vpn.proxy.hotspot.snapvpn.ui.activity

import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.drawerlayout.widget.DrawerLayout
import com.airbnb.lottie.LottieAnimationView
import com.android.billingclient.api.Purchase
import com.peldevo.tomato.common.base.BaseMvpActivity
import com.peldevo.tomato.common.net.state.NetworkChecker
import com.peldevo.tomato.common.util.ToastUtil
import com.free.vpn.proxy.hotspot.snapvpn.R
import com.free.vpn.proxy.hotspot.snapvpn.ad.base.AdFrameLayout
import com.free.vpn.proxy.hotspot.snapvpn.ads.control.VipManager
import ads.model.interstitial.BaseNativeAd
import com.free.vpn.proxy.hotspot.snapvpn.base.App
import com.free.vpn.proxy.hotspot.snapvpn.billing.BillingClientLifecycle
import com.free.vpn.proxy.hotspot.snapvpn.clean.CleanActivity
import app.selector.ServerSelector
import com.free.vpn.proxy.hotspot.snapvpn.helper.AppWhitelist
import app.proxy.codec.ServerCache
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.CityServerEntity
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.ConnResultEntity
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.VersionInfoEntity
import app.repository.ConnectionRepository
import app.repository.view.MainView
import app.presenter.MainPresenter
import app.analytics.AnalyticsTracker
import com.free.vpn.proxy.hotspot.snapvpn.ui.view.LoadingDialog
import com.free.vpn.proxy.hotspot.snapvpn.ui.view.PayExpiredDialog
import com.free.vpn.proxy.hotspot.snapvpn.ui.view.TipsDialog
import com.free.vpn.proxy.hotspot.snapvpn.ui.widget.ConnectStateNew
import com.google.android.material.navigation.NavigationView
import com.lxj.xpopup.core.BasePopupView
import com.toolkit.core.config.ProxyConfigManager
import androidx.lifecycle.Observer
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import q.rorbin.badgeview.QBadgeView
import vpn.heartbeat.VpnStatus

/**
 * Serves as MainView for MainPresenter and as the single click listener for home and drawer
 * controls, with onClick dispatching on the view id.
 */
class MainActivity :
    BaseMvpActivity<ConnectionRepository, MainView, MainPresenter>(),
    View.OnClickListener,
    MainView {

    override fun isBlocked(): Boolean = true
    override fun getLayoutId(): Int = R.layout.activity_main
    override fun createPresenter(): MainPresenter = MainPresenter(this)

    private var loadingDialog: LoadingDialog? = null
    /**
     * The one server entity passed to every toggleConnection call and stored in ServerCache on
     * Connected; reportEvent falls back to it when the cache returns no server.
     */
    private val defaultServer = CityServerEntity(true)

    private var topBadgeView: QBadgeView? = null
    private var iconBadgeView: QBadgeView? = null
    /**
     * Captured at construction and refreshed only by refreshVipUi; showNativeAd and isVipActive
     * read this cached value, not VipManager directly.
     */
    private var vipActive = VipManager.getInstance().isVip()
    private var nativeAdShown = false
    /**
     * Set on the restore tap and cleared by whichever consumer handles the result first; most
     * consumers use getAndSet(false), so reading and clearing happen in one step and the toast is
     * not shown twice.
     */
    private val restorePending = AtomicBoolean(false)
    /**
     * The fixed locale keeps the expiry date format the same whatever the device language is; the
     * time zone is still the device default.
     */
    private val expiryDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    /**
     * False only while Connecting or Stopping; canStartConnect refuses a new toggle until a later
     * state sets it back.
     */
    private var connectionIdle = true
    /**
     * Together with lastPurchaseTime, this records the last order sent for binding, so the
     * observer can drop the same order when it arrives again within an hour.
     */
    private var lastOrderId = ""
    private var lastPurchaseTime: Long = 0

    private var billingLifecycle: BillingClientLifecycle? = null

    private val purchaseObserver: Observer<List<Purchase>> = object : Observer<List<Purchase>> {
        override fun onChanged(purchases: List<Purchase>?) {
            // Emissions while paused are dropped entirely, and a pending restore flag stays set
            // until a later emission or bind callback handles it.
            if (isPaused()) return

            val now = System.currentTimeMillis()
            // A purchase time in VipManager less than 50000 ms before now counts as just handled,
            // so nothing is bound; e.g. stored 1000000, now 1040000 gives 40000, which is skipped.
            val skipBind = (now - VipManager.getInstance().getPurchaseTime()) < 50000

            // Nothing is bound here, and the only work left is to end a pending restore, which is
            // reported as a success.
            if (purchases == null || skipBind) {
                if (restorePending.get()) {
                    dismissLoading()
                    restorePending.set(false)
                    ToastUtil.showToastWithDuration(this@MainActivity, getString(R.string.restore_success), Toast.LENGTH_LONG)
                }
                return
            }

            // An empty list means nothing is owned. isVip is checked before clear(), so only a
            // user who was VIP before this call sees the expiry dialog.
            if (purchases.isEmpty()) {
                dismissLoading()
                if (VipManager.getInstance().isVip()) {
                    showPayExpiredDialog()
                }
                VipManager.getInstance().clear()
                refreshVipUi()
                if (restorePending.getAndSet(false)) {
                    ToastUtil.showToast(this@MainActivity, getString(R.string.restore_success))
                }
                return
            }

            // Only the first purchase in the list is considered; any others are ignored.
            val purchase = purchases[0]
            val purchaseId = purchase.orderId
            val currentTime = System.currentTimeMillis()

            // A repeat is the same order id seen less than 3600000 ms (one hour) after the last
            // bind, and a pending restore always forces a rebind. For example, the same id 30
            // minutes later with no restore only dismisses the loading dialog.
            val isRepeat = !restorePending.get()
                    && lastOrderId == purchaseId
                    && (currentTime - lastPurchaseTime) < 3600000

            if (isRepeat) {
                dismissLoading()
                return
            }

            // The order is recorded before binding, so a second emission of it during the bind is
            // treated as a repeat.
            lastOrderId = purchaseId
            lastPurchaseTime = currentTime
            // The loading dialog stays open here and is dismissed in showBindSuccess or
            // showBindError.
            presenter?.bindPurchase(purchase)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProxyConfigManager.getInstance().init(
            App.getInstance().getVersionName(),
            packageName,
            ServerCache.getInstance().deviceId()
        )
        billingLifecycle = (application as App).billingClientLifecycle
        // Bound to this activity's lifecycle, so LiveData delivers only while the activity is at
        // least started and drops the observer on destroy.
        billingLifecycle?.purchasesLiveData?.observe(this, purchaseObserver)
        try {
            // If billingLifecycle is null, the !! throws and the exception is swallowed, so the
            // screen still opens without the lifecycle hookup.
            lifecycle.addObserver(billingLifecycle!!)
        } catch (ignore: Exception) {
        }
        setupViews()
        nativeAdShown = false
        // The startup check passes true, while the upgrade menu item passes false.
        presenter?.checkUpdate(true)
        presenter?.sendLog()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so VIP state and the selected protocol are picked up
        // after the purchase or proxy screens close.
        refreshVipUi()
        loadSelectedProxy()
    }

    override fun isAdShown(): Boolean = nativeAdShown

    override fun isVipActive(): Boolean = vipActive

    override fun onClick(v: View?) {
        when (v?.id) {
            // Any of these connect targets hides the first-run guide, even when canStartConnect
            // then refuses.
            R.id.view_click, R.id.lottie_guide, R.id.connect_state_new -> {
                findViewById<Group>(R.id.group_guide).visibility = View.GONE
                if (canStartConnect()) {
                    presenter?.toggleConnection(defaultServer)
                }
            }

            R.id.btn_setting -> {
                findViewById<DrawerLayout>(R.id.drawerLayout)
                    .openDrawer(findViewById<NavigationView>(R.id.navigationView), false)
            }

            R.id.tv_rate_us -> {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
                AppWhitelist.openStorePage(packageName)
            }

            R.id.tv_contact_us, R.id.entry_contact -> {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
                sendFeedbackEmail()
            }

            R.id.tv_privacy_policy -> {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
                WebActivity.start(this, "privacy_policy")
            }

            R.id.tv_upgrade -> {
                showLoading()
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
                presenter?.checkUpdate(false)
            }

            R.id.tv_restore_purchase -> {
                // The flag must be set before queryPurchases, because the purchase observer,
                // showBindError and showBindSuccess each consume it to decide on the restore
                // toast.
                showLoading()
                // The flag must be set before queryPurchases, because the purchase observer,
                // showBindError and showBindSuccess each consume it to decide on the restore
                // toast.
                restorePending.set(true)
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
                billingLifecycle?.queryPurchases()
            }

            R.id.tv_select_proxy, R.id.entry_proxy -> {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
                startActivity(Intent(this, ProxySelectActivity::class.java))
            }

            R.id.btn_payment_page -> {
                // onActivityResult only handles the VPN request, and VIP state is refreshed by
                // onResume on return.
                startActivityForResult(Intent(this, PurchaseActivity::class.java), 10003)
            }

            R.id.entry_vpn -> {
                // Opening the VPN screen is blocked while ServerSelector reports a connection in
                // progress.
                if (!isConnectionBusy()) {
                    startActivity(Intent(this, VpnActivity::class.java))
                }
            }

            R.id.entry_clean, R.id.tv_clean -> {
                if (!isConnectionBusy()) {
                    // The tracked action tells the drawer entry apart from the home entry.
                    val trackingAction =
                        if (v?.id == R.id.tv_clean) "click_side_clean" else "click_home_clean"
                    AnalyticsTracker.getInstance().logAction(trackingAction)
                    startActivity(Intent(this, CleanActivity::class.java))
                }
            }
        }
    }

    fun setupViews() {
        findViewById<TextView>(R.id.tv_version).text =
            "${getText(R.string.version)} ${App.getInstance().getVersionName()}"

        // Both badges start at zero and are handed to showVersionUpdate, which receives them when
        // an update is reported.
        topBadgeView = QBadgeView(this).also {
            it.bindTarget(findViewById<LinearLayout>(R.id.entry_vpn))
            it.setBadgeNumber(0)
            it.setGravityOffset(160f, 5f, true)
        }

        iconBadgeView = QBadgeView(this).also {
            it.bindTarget(findViewById<ImageView>(R.id.btn_setting))
            it.setBadgeNumber(0)
            it.setGravityOffset(5f, 5f, true)
        }

        findViewById<ImageView>(R.id.btn_setting).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.entry_vpn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.entry_clean).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.entry_proxy).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.entry_contact).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.entry_share).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_payment_page).setOnClickListener(this)

        // The guide overlay and its animation are shown only while VipManager reports the guide as
        // not yet shown.
        if (!VipManager.getInstance().isGuideShown()) {
            findViewById<Group>(R.id.group_guide).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.lottie_guide).playAnimation()
        }
    }

    fun loadSelectedProxy() {
        var proxyName = ServerCache.getInstance().getProxyProtocol()
        // TextUtils.isEmpty is true for both null and "", so either one falls back to "auto".
        if (TextUtils.isEmpty(proxyName)) proxyName = "auto"
        presenter?.switchProtocol(proxyName, true)
    }

    /**
     * The checks run in this order so the permission step, which may open a system dialog, is
     * reached only when idle and online.
     */
    fun canStartConnect(): Boolean {
        if (!connectionIdle) {
            ToastUtil.show(getString(R.string.repeat_click_tips))
            return false
        }
        if (!NetworkChecker.isNetworkAvailable()) {
            showTips(
                getString(R.string.warning),
                getString(R.string.no_network_tips)
            )
            return false
        }
        return checkVpnPermission()
    }

    fun checkVpnPermission(): Boolean {
        // prepare returns null once consent is already granted; otherwise it returns the system
        // consent intent.
        val intent = VpnService.prepare(this)
        if (intent != null) {
            startActivityForResult(intent, VpnActivity.RC_PREPARE_VPN)
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After consent is granted, canStartConnect runs again; prepare now returns null, so the
        // toggle proceeds. A denial leaves resultCode different from RESULT_OK, and nothing
        // happens.
        if (resultCode == RESULT_OK && requestCode == VpnActivity.RC_PREPARE_VPN && canStartConnect()) {
            presenter?.toggleConnection(defaultServer)
        }
    }

    override fun setState(state: VpnStatus) {
        ServerSelector.updateState(state)
        when (state) {
            VpnStatus.Connecting -> {
                connectionIdle = false
                findViewById<ConnectStateNew>(R.id.connect_state_new).setStatus("connecting")
            }

            VpnStatus.Connected -> {
                connectionIdle = true
                findViewById<ConnectStateNew>(R.id.connect_state_new).setStatus("connected")
                // This timestamp is the start point for the duration computed in reportEvent.
                ServerCache.getInstance().setConnectTime(System.currentTimeMillis())
                // Stored so that reportEvent can report this server after the connection ends.
                ServerCache.getInstance().setServer(defaultServer)
            }

            VpnStatus.Stopping -> {
                connectionIdle = false
                findViewById<ConnectStateNew>(R.id.connect_state_new).setStatus("disconnecting")
            }

            // Clears the analytics country and IP before logging the connection.
            VpnStatus.Stopped, VpnStatus.Idle -> {
                connectionIdle = true
                findViewById<ConnectStateNew>(R.id.connect_state_new).setStatus("stoped")
                AnalyticsTracker.resetConnectedCountry()
                AnalyticsTracker.resetConnectedIp()
                AnalyticsTracker.getInstance().logConnection()
            }

            else -> {
                // Any other status unlocks the connect button.
                connectionIdle = true
            }
        }
    }

    override fun reportEvent(status: String) {
        // No result screen is opened while the app has no foreground activity.
        if (!App.getInstance().hasForegroundActivities()) return
        // Success reports the current time. Other statuses report the elapsed time since
        // setConnectTime; e.g. connected at 1000000 and reported at 1600000 gives 600000 ms.
        val entity: ConnResultEntity = if (status == "connect_success") {
            ConnResultEntity(
                status,
                System.currentTimeMillis(),
                defaultServer.isSmart,
                defaultServer.cityName,
                defaultServer.countryCode
            )
        } else {
            val connectedServer = ServerCache.getInstance().getServer() ?: defaultServer
            ConnResultEntity(
                status,
                System.currentTimeMillis() - ServerCache.getInstance().getConnectTime(),
                connectedServer.isSmart,
                connectedServer.cityName,
                connectedServer.countryCode
            )
        }
        presenter?.connecting?.set(true)
        ConnResultActivity.start(this, entity)
    }

    override fun showUpdate(versionInfo: VersionInfoEntity?, isAuto: Boolean) {
        // Delegates to VpnActivity.VersionUpdate, passing both badges so it can mark the VPN entry
        // and the settings button.
        with(VpnActivity.VersionUpdate) { showVersionUpdate(versionInfo, isAuto, topBadgeView, iconBadgeView) }
    }

    override fun showBindError(code: Int) {
        dismissLoading()
        // Only code 100114 clears VIP and shows the expiry dialog; any other code just dismisses
        // loading and ends a restore.
        if (code == 100114) {
            VipManager.getInstance().clear()
            showPayExpiredDialog()
        }
        if (restorePending.getAndSet(false)) {
            ToastUtil.showToast(this, getString(R.string.restore_fail))
        }
    }

    override fun showBindSuccess(purchase: Purchase) {
        dismissLoading()
        refreshVipUi()
        // Acknowledgement happens only after a successful bind and only for purchases not yet
        // acknowledged.
        if (!purchase.isAcknowledged) {
            billingLifecycle?.acknowledgePurchase(purchase.purchaseToken)
        }
        if (restorePending.getAndSet(false)) {
            ToastUtil.showToast(this, getString(R.string.restore_success))
        }
    }

    override fun showTips(title: String, content: String, icon: Int, remark: String) {
        val options = XPopup.Builder(this)
        // Outside taps leave the dialog open, but Back closes it.
        options.dismissOnTouchOutside(false)
        options.dismissOnBackPressed(true)
        val dialog = TipsDialog(this)
        options.asCustom(dialog)
        dialog.setData(title, content, icon)
        dialog.show()
    }

    override fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        // An open drawer absorbs the back press; only when it is closed does the activity handle
        // back.
        if (drawerLayout.isDrawerOpen(findViewById<NavigationView>(R.id.navigationView))) {
            drawerLayout.closeDrawers()
            return
        }
        super.onBackPressed()
    }

    fun sendFeedbackEmail() {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@helpdesk.example"))
            putExtra(
                Intent.EXTRA_TEXT,
                "Feedback from: Snap VPN\nAPP Version: ${App.getInstance().getVersionName()}\n"
            )
        }
        // With no app able to handle mailto, the tap silently does nothing.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * For VIP users, or when there is no ad or it was intercepted, the ad area is set to
     * INVISIBLE, which keeps its layout space, and isShowing reports false.
     */
    override fun showNativeAd(ad: BaseNativeAd?, hadIntercept: Boolean) {
        if (vipActive) {
            findViewById<View>(R.id.layout_home_native_ad).visibility = View.INVISIBLE
            this.nativeAdShown = false
            return
        }

        if (ad == null || hadIntercept) {
            findViewById<View>(R.id.layout_home_native_ad).visibility = View.INVISIBLE
            this.nativeAdShown = false
            return
        }

        // The flag is set before the views are bound, so isAdShown reports true as soon as the
        // slot becomes visible.
        this.nativeAdShown = true
        findViewById<View>(R.id.layout_home_native_ad).visibility = View.VISIBLE
        val root = findViewById<AdFrameLayout>(R.id.layout_home_native_ad)
        root.setAd(ad)
        val iconView = root.bindIconView(R.id.ad_icon)
        val titleView = root.bindTitleView(R.id.ad_title)
        val descView = root.bindDescriptionView(R.id.ad_desc)
        val mediaView = root.bindMediaView(R.id.admob_media_img)
        val ctaView = root.bindActionView(R.id.ad_action)
        root.attachAdChoice(R.id.ad_choice)
        val template = ad.getTemplateType()
        // Without a template the whole ad view is registered for clicks; otherwise only the parts
        // the template enables are clickable.
        if (template == null) {
            root.registerWholeAdView()
        } else {
            val clickable: MutableList<View> = ArrayList()
            if (template.isCtaEnable()) clickable.add(ctaView)
            if (template.isIconEnable()) clickable.add(iconView)
            if (template.isTitleEnable()) clickable.add(titleView)
            if (template.isDescEnable()) clickable.add(descView)
            if (template.isImgEnable()) clickable.add(mediaView)
            root.registerAdViews(clickable)
        }
    }

    fun isConnectionBusy(): Boolean = ServerSelector.isBusy()

    private fun showPayExpiredDialog() {
        // An active connection is dropped before the expiry dialog appears.
        if (ServerSelector.isConnected()) {
            ServerSelector.disconnect()
        }

        // From the observer this runs before clear(), so the VIP panel still shows until the
        // observer refreshes again. From showBindError it runs after clear().
        refreshVipUi()
        val options = XPopup.Builder(this)
        options.dismissOnTouchOutside(false)
        options.dismissOnBackPressed(true)
        val dialog = PayExpiredDialog(this)
        options.asCustom(dialog)
        dialog.show()
    }

    private fun refreshVipUi() {
        vipActive = VipManager.getInstance().isVip()
        if (vipActive) {
            findViewById<ConstraintLayout>(R.id.layout_vip_info).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.btn_payment_page).visibility = View.GONE
            val endTime = VipManager.getInstance().getExpireTime()
            // An expiry of zero or less leaves the previous date text unchanged.
            if (endTime > 0) {
                findViewById<TextView>(R.id.tv_premium_end_time).text =
                    expiryDateFormat.format(endTime)
            }
            // Hides the ad slot for VIP users through the same path as an intercepted ad.
            showNativeAd(null, true)
        } else {
            findViewById<ConstraintLayout>(R.id.layout_vip_info).visibility = View.GONE
            findViewById<ImageView>(R.id.btn_payment_page).visibility = View.VISIBLE
        }
    }

    fun showLoading() {
        // The dialog is built once and reused, so repeated showLoading calls never stack dialogs.
        if (loadingDialog == null) {
            val options = XPopup.Builder(this)
            options.dismissOnTouchOutside(false)
            options.setPopupCallback(object : SimpleCallback() {
                override fun onBackPressed(basePopupView: BasePopupView?): Boolean {
                    // Back inside the loading popup is forwarded to the activity, so an open
                    // drawer closes first, and returning true marks the press as handled.
                    this@MainActivity.onBackPressed()
                    return true
                }
            })
            val dialog = LoadingDialog(this)
            options.asCustom(dialog)
            loadingDialog = dialog
        }
        loadingDialog?.show()
    }
}
