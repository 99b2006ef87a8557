/*
 * Lets the user pick a server and a protocol, starts or stops the VPN through MainPresenter, and
 * shows the connection state, a home native ad, upgrade prompts and tip dialogs. Connect requests
 * from the connect button, the state view, a server-list result and a granted VPN permission all
 * pass through checkConnectPreconditions before presenter.toggleConnection. The presenter reports
 * back through setState, which keeps connectionIdle, the button text and the cached connect time
 * and server in step; reportEvent later reads those cached values. selectedServer, vipActive,
 * nativeAdShown, connectionIdle and retryAction are state shared by these callbacks.
 */
package com.free.vpn.proxy.hotspot.snapvpn.ui.activity

import android.content.Intent
import android.app.Activity
import android.graphics.Color
import android.net.VpnService
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.billingclient.api.Purchase
import com.peldevo.tomato.common.base.BaseMvpActivity
import com.free.vpn.proxy.hotspot.snapvpn.R
import com.free.vpn.proxy.hotspot.snapvpn.ad.base.AdFrameLayout
import com.free.vpn.proxy.hotspot.snapvpn.base.App
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.CityServerEntity
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.ConnResultEntity
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.VersionInfoEntity
import com.free.vpn.proxy.hotspot.snapvpn.ui.view.LoadingDialog
import com.free.vpn.proxy.hotspot.snapvpn.ui.view.TipsDialog
import com.free.vpn.proxy.hotspot.snapvpn.ui.view.UpgradeDialog
import com.free.vpn.proxy.hotspot.snapvpn.ui.widget.ConnectStateView
import com.lxj.xpopup.core.BasePopupView
import com.free.vpn.proxy.hotspot.snapvpn.ads.control.VipManager
import ads.model.interstitial.BaseNativeAd
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback
import app.analytics.AnalyticsTracker
import app.common.util.CountryFlags
import app.repository.ConnectionRepository
import app.repository.view.MainView
import app.presenter.MainPresenter
import app.selector.ServerSelector
import app.snap.vpn.proxy.hotspot.main.ui.dialog.ProtocolDialog
import app.proxy.codec.ServerCache
import com.peldevo.tomato.common.net.state.NetworkChecker
import com.peldevo.tomato.common.util.ToastUtil
import vpn.heartbeat.VpnStatus
import q.rorbin.badgeview.QBadgeView

/**
 * Serves as the MainView that MainPresenter drives, and as the click listener for the connect,
 * server and protocol-mode views handled in onClick.
 */
class VpnActivity :
    BaseMvpActivity<ConnectionRepository, MainView, MainPresenter>(),
    MainView, View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.activity_main_v

    override fun createPresenter(): MainPresenter = MainPresenter(this)

    // 广告控制
    override fun showNativeAd(nativeAd: BaseNativeAd?, intercept: Boolean) {
        // While vipActive is true, the home ad is always hidden, whatever ad is
        // passed in.
        if (vipActive) { dismissAd(); return }
        // A null ad or intercept = true also hides the panel; refreshVipState relies on this by
        // passing (null, true).
        if (nativeAd == null || intercept) { dismissAd(); return }
        // Set before the child views are bound, so isAdShown reports true even when the ad falls
        // back to whole-view registration below.
        nativeAdShown = true
        findViewById<View>(R.id.layout_home_native_ad).visibility = View.VISIBLE
        // The same layout id is both the panel whose visibility is toggled and the AdFrameLayout
        // that holds the ad.
        val adView = findViewById<AdFrameLayout>(R.id.layout_home_native_ad)
        adView.setAd(nativeAd)
        val icon = adView.bindIconView(R.id.ad_icon)
        val title = adView.bindTitleView(R.id.ad_title)
        val desc = adView.bindDescriptionView(R.id.ad_desc)
        val media = adView.bindMediaView(R.id.admob_media_img)
        val cta = adView.bindActionView(R.id.ad_action)
        adView.attachAdChoice(R.id.ad_choice)
        val template = nativeAd.templateType
        // The panel is already visible and nativeAdShown is already true at this point, so an ad
        // without a template stays shown but has no registered views.
        if (template == null) { adView.registerWholeAdView(); return }
        // Only the child views that the template enables are registered; for example, a template
        // enabling just the CTA and the icon registers [cta, icon].
        val views = mutableListOf<View>()
        if (template.isCtaEnable()) views.add(cta)
        if (template.isIconEnable()) views.add(icon)
        if (template.isTitleEnable()) views.add(title)
        if (template.isDescEnable()) views.add(desc)
        if (template.isImgEnable()) views.add(media)
        adView.registerAdViews(views)
    }

    private fun dismissAd() {
        // INVISIBLE rather than GONE, so the panel keeps its layout space while hidden.
        findViewById<View>(R.id.layout_home_native_ad).visibility = View.INVISIBLE
        nativeAdShown = false
    }

    override fun isAdShown(): Boolean = nativeAdShown
    override fun isVipActive(): Boolean = vipActive
    /**
     * Always false on this screen.
     */
    override fun isBlocked(): Boolean = false

    // 升级弹窗
    override fun showUpdate(entity: VersionInfoEntity?, isAuto: Boolean) = with(VersionUpdate) { showVersionUpdate(entity, isAuto, upgradeBadge, menuBadge) }
    // The handling of a version check, for this screen and for home (MainActivity).
    object VersionUpdate {
        /**
         * Declared as an extension on Activity so any activity can use it, with the receiver
         * serving as the dialog context and as the source of strings.
         */
        fun Activity.showVersionUpdate(entity: VersionInfoEntity?, isAuto: Boolean, upgradeBadge: QBadgeView?, menuBadge: QBadgeView?) {
            // A null entity or any updateWay other than 1, 2 or 3 does nothing.
            when (entity?.updateWay) {
                // Way 1: only a manual check shows the latest-version toast; an automatic check
                // stays silent.
                1 -> if (!isAuto) ToastUtil.show(getString(R.string.latest_version_tips))
                // Way 2: an automatic check only sets both badges to -1, and the ?. calls skip a
                // null badge; a manual check opens the upgrade dialog, which back can close but an
                // outside touch cannot.
                2 -> if (isAuto) {
                    upgradeBadge?.setBadgeNumber(-1)
                    menuBadge?.setBadgeNumber(-1)
                } else {
                    val builder = XPopup.Builder(this)
                    builder.dismissOnBackPressed(true); builder.dismissOnTouchOutside(false)
                    val dialog = UpgradeDialog(this, entity)
                    builder.asCustom(dialog); dialog.show()
                }
                // Way 3 opens the dialog for automatic and manual checks alike.
                3 -> {
                    val builder = XPopup.Builder(this)
                    builder.dismissOnTouchOutside(false); builder.dismissOnBackPressed(true)
                    builder.setPopupCallback(object : SimpleCallback() {
                        // Back while the dialog is up is passed to the host activity's
                        // onBackPressed, and the callback returns true.
                        override fun onBackPressed(view: BasePopupView?): Boolean {
                            this@showVersionUpdate.onBackPressed(); return true
                        }
                    })
                    val dialog = UpgradeDialog(this, entity)
                    builder.asCustom(dialog); dialog.show()
                }
            }
        }
    }

    // 提示
    override fun showTips(title: String, content: String, icon: Int, remark: String) {
        val builder = XPopup.Builder(this)
        builder.dismissOnTouchOutside(false); builder.dismissOnBackPressed(true)
        val dialog = TipsDialog(this)
        // The title, content and icon are passed to the dialog; remark is not passed on.
        builder.asCustom(dialog); dialog.setTips(title, content, icon); dialog.show()
    }

    // Loading
    override fun dismissLoading() {
        // Does nothing while no loading dialog has been created.
        loadingDialog?.dismiss()
    }

    // Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initViews replaces the default server with the cached last server before the saved
        // protocol is applied.
        initViews()
        // forceSave makes the saved protocol apply without the dialog, lock or same-protocol
        // checks.
        loadSavedProtocol()
        nativeAdShown = false
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the VIP flag on every return to the screen, so a purchase made elsewhere hides
        // the ad when the user comes back.
        refreshVipState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result is dropped, including a refused VPN permission, so no connect attempt
        // follows it.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            SELECT_SERVER -> {
                // A new server is refused with a toast while a connect or disconnect is still
                // running.
                if (!connectionIdle) { ToastUtil.show(getString(R.string.repeat_click_tips)); return }
                val result = data?.getSerializableExtra("select_server")
                // A missing extra, or one that is not a CityServerEntity, keeps the previous
                // server, and the connection is still toggled below.
                if (result is CityServerEntity) {
                    selectedServer = result
                    ServerCache.getInstance().saveServer(selectedServer)
                    updateServerView()
                }
                if (checkConnectPreconditions()) presenter?.toggleConnection(selectedServer)
            }
            RC_PREPARE_VPN -> {
                // Sent once the system permission prompt returns OK; the check runs again, and
                // prepare is expected to return null this time.
                if (checkConnectPreconditions()) presenter?.toggleConnection(selectedServer)
            }
        }
    }

    override fun onBackPressed() {
        // Back is ignored while ServerSelector reports a lock.
        if (ServerSelector.isLocked()) return
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_server -> startActivityForResult(Intent(this, ServerListActivity::class.java), SELECT_SERVER)
            R.id.connect_state_view, R.id.btn_connect -> {
                if (checkConnectPreconditions()) presenter?.toggleConnection(selectedServer)
            }
            R.id.mode_auto -> selectProtocol("auto")
            R.id.mode_tcp -> selectProtocol("tcp")
            R.id.mode_udp -> selectProtocol("udp")
            R.id.mode_ss -> selectProtocol("ss")
        }
    }

    /**
     * Placeholder until initViews swaps in the cached last server.
     */
    private var selectedServer: CityServerEntity = CityServerEntity(true)
    /**
     * Read when the activity is constructed and refreshed in onResume.
     */
    private var vipActive: Boolean = VipManager.getInstance().isVip()
    private var nativeAdShown: Boolean = false
    /**
     * False only from Connecting or Stopping until the next settled state; it gates connect clicks
     * and server changes.
     */
    private var connectionIdle: Boolean = true

    private var loadingDialog: LoadingDialog? = null
    private var upgradeBadge: QBadgeView? = null
    private var menuBadge: QBadgeView? = null
    /**
     * One-shot action that setState runs when the VPN reaches Stopped or Idle; the protocol
     * confirm dialog sets it.
     */
    private var retryAction: (() -> Unit)? = null

    private fun initViews() {
        selectedServer = ServerCache.getInstance().lastServer()
        updateServerView()
        // A companion flag, so its value is shared by every instance and stays true after this
        // screen finishes.
        readyForMain = true
        findViewById<TextView>(R.id.btn_connect).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_server).setOnClickListener(this)
        findViewById<ConnectStateView>(R.id.connect_state_view).setOnClickListener(this)
    }

    private fun updateServerView() {
        // A smart server shows the fastest icon and hides the VIP label; any other server shows
        // its country flag and a free or VIP label.
        if (selectedServer.isSmart) {
            val flag = findViewById<ImageView>(R.id.img_server_flag)
            Glide.with(flag.context).load(R.drawable.icon_fastest).into(flag)
            findViewById<TextView>(R.id.tv_server_name).setText(getString(R.string.fastest_servers))
            val vipLabel = findViewById<ImageView>(R.id.img_vip_label)
            vipLabel.visibility = View.GONE
        } else {
            val flag = findViewById<ImageView>(R.id.img_server_flag)
            Glide.with(flag.context).load(CountryFlags.getFlagResourceByCode(selectedServer.countryCode)).into(flag)
            // Shows the country code, a space, then the city, so "US" and "Dallas" become "US
            // Dallas".
            findViewById<TextView>(R.id.tv_server_name).setText(selectedServer.countryCode + " " + selectedServer.cityName)
            val vipLabel = findViewById<ImageView>(R.id.img_vip_label)
            vipLabel.visibility = View.VISIBLE
            if (selectedServer.isVipServer) {
                vipLabel.setImageResource(R.drawable.icon_server_vip)
            } else {
                vipLabel.setImageResource(R.drawable.icon_server_free)
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: busy shows a toast, no network shows a
     * tip dialog, and a missing permission opens the system prompt, whose result comes back under
     * RC_PREPARE_VPN.
     */
    private fun checkConnectPreconditions(): Boolean {
        if (!connectionIdle) { ToastUtil.show(getString(R.string.repeat_click_tips)); return false }
        if (!NetworkChecker.isNetworkAvailable()) {
            showTips(getString(R.string.warning), getString(R.string.no_network_tips))
            return false
        }
        if (!requestVpnPermission()) return false
        return true
    }

    private fun refreshVipState() {
        vipActive = VipManager.getInstance().isVip()
        if (vipActive) showNativeAd(null, true)
    }

    private fun requestVpnPermission(): Boolean {
        // prepare returns null when this app already holds VPN consent, and otherwise returns the
        // intent for the system consent dialog.
        val intent = VpnService.prepare(this)
        if (intent != null) { startActivityForResult(intent, RC_PREPARE_VPN); return false }
        return true
    }

    override fun onPositionChanged(resId: Int) {}

    override fun setState(state: VpnStatus) {
        // ServerSelector gets every state first, so its lock matches the latest state before the
        // UI changes.
        ServerSelector.updateState(state)
        when (state) {
            VpnStatus.Connecting -> {
                connectionIdle = false
                findViewById<ConnectStateView>(R.id.connect_state_view).setStatus("connecting")
                findViewById<TextView>(R.id.btn_connect).setText(getText(R.string.connecting))
            }
            VpnStatus.Connected -> {
                connectionIdle = true
                findViewById<ConnectStateView>(R.id.connect_state_view).setStatus("connected")
                findViewById<TextView>(R.id.btn_connect).setText(getText(R.string.disconnect))
                // The start time and server saved here feed the duration and server shown in
                // reportEvent.
                ServerCache.getInstance().setConnectStartTime(System.currentTimeMillis())
                ServerCache.getInstance().saveConnectedServer(selectedServer)
            }
            VpnStatus.Stopping -> {
                connectionIdle = false
                findViewById<ConnectStateView>(R.id.connect_state_view).setStatus("disconnecting")
                findViewById<TextView>(R.id.btn_connect).setText(getText(R.string.disconnecting))
            }
            VpnStatus.Stopped, VpnStatus.Idle -> {
                connectionIdle = true
                findViewById<ConnectStateView>(R.id.connect_state_view).setStatus("stoped")
                findViewById<TextView>(R.id.btn_connect).setText(getText(R.string.connect))
                AnalyticsTracker.resetConnectedCountry()
                AnalyticsTracker.resetConnectedIp()
                AnalyticsTracker.getInstance().logConnection()
                // Cleared before it runs, so it runs at most once, and an action set during the
                // call is kept. For example, confirming a protocol change toggles the connection,
                // and once it stops, selectProtocol runs again with the same type.
                retryAction?.let { retryAction = null; it() }
            }
            else -> connectionIdle = true
        }
    }

    /**
     * Label colours for the unselected and the selected protocol modes.
     */
    private val textColorDef = Color.parseColor("#1C1A29")
    private val textColorSel = Color.parseColor("#14952A")

    /**
     * forceSave true skips every check and repaints and saves the type directly. Otherwise, when
     * ServerSelector asks for the protocol dialog, the change waits for the user's confirmation
     * and the connection toggle.
     */
    private fun selectProtocol(type: String, forceSave: Boolean = false) {
        if (!forceSave) {
            if (ServerSelector.needsProtocolDialog()) {
                val dialog = ProtocolDialog(this)
                dialog.findViewById<TextView>(R.id.tv_remind_content)?.setText(getString(R.string.change_protocol_tips))
                dialog.findViewById<TextView>(R.id.tv_btn_confirm)?.setOnClickListener {
                    dialog.dismissDialog()
                    retryAction = { selectProtocol(type) }
                    if (checkConnectPreconditions()) presenter?.toggleConnection(selectedServer)
                }
                dialog.findViewById<TextView>(R.id.tv_btn_cancel)?.setOnClickListener { dialog.dismissDialog() }
                return
            }
            if (ServerSelector.isLocked()) return
            // Choosing the protocol that is already saved does nothing.
            if (type == ServerCache.getInstance().savedProtocol()) return
        }
        findViewById<TextView>(R.id.tv_mode_auto).setTextColor(textColorDef)
        findViewById<TextView>(R.id.tv_mode_ss).setTextColor(textColorDef)
        findViewById<TextView>(R.id.tv_mode_tcp).setTextColor(textColorDef)
        findViewById<TextView>(R.id.tv_mode_udp).setTextColor(textColorDef)
        // An unknown type highlights auto, but the raw type string is still what gets saved.
        when (type) {
            "ss" -> findViewById<TextView>(R.id.tv_mode_ss).setTextColor(textColorSel)
            "tcp" -> findViewById<TextView>(R.id.tv_mode_tcp).setTextColor(textColorSel)
            "udp" -> findViewById<TextView>(R.id.tv_mode_udp).setTextColor(textColorSel)
            else -> findViewById<TextView>(R.id.tv_mode_auto).setTextColor(textColorSel)
        }
        ServerCache.getInstance().saveProtocol(type)
        // The presenter receives the same forceSave flag, so it can tell a startup restore from a
        // user choice.
        presenter?.switchProtocol(type, forceSave)
    }

    override fun reportEvent(status: String) {
        // Nothing is reported while the app has no activity in the foreground.
        if (!App.getInstance().hasForegroundActivities()) return
        // On connect_success the second value is the current time. For any other status it is the
        // time elapsed since the saved start, so a start at 1000 ms and a report at 61000 ms give
        // 60000. Server details come from the cached connected server, or from selectedServer when
        // none was cached.
        val data: ConnResultEntity = if (status == "connect_success") {
            ConnResultEntity(status, System.currentTimeMillis(), selectedServer.isSmart, selectedServer.cityName, selectedServer.countryCode)
        } else {
            val cached = ServerCache.getInstance()
            val pre = cached.connectedServer()
            if (pre != null) ConnResultEntity(status, System.currentTimeMillis() - cached.connectStartTime(), pre.isSmart, pre.cityName, pre.countryCode)
            else ConnResultEntity(status, System.currentTimeMillis() - cached.connectStartTime(), selectedServer.isSmart, selectedServer.cityName, selectedServer.countryCode)
        }
        ConnResultActivity.start(this, data)
    }

    override fun showBindSuccess(purchase: Purchase) {}

    private fun loadSavedProtocol() {
        val saved = ServerCache.getInstance().savedProtocol()
        // A null or empty saved protocol falls back to "auto".
        selectProtocol(if (saved.isNullOrEmpty()) "auto" else saved, forceSave = true)
    }

    companion object {
        /**
         * Companion flags are shared by all instances; readyForAd and isSmart are only declared
         * here.
         */
        var readyForMain: Boolean = false
        var readyForAd: Boolean = true
        /**
         * Java code sees the getter as isSmartMode.
         */
        @get:JvmName("isSmartMode") var isSmart = false
        /**
         * Request codes that onActivityResult matches against the permission prompt and the server
         * list.
         */
        const val RC_PREPARE_VPN = 10002
        const val SELECT_SERVER = 10001
    }
}
