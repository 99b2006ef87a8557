/*
 * Presents the main connect screen: it turns user taps, server responses, bound VPN service
 * callbacks and event bus messages into view state, dialogs, analytics and ad calls. Connecting
 * runs from toggleConnection through a repository request and createServerCallback into
 * handleServerEntity, then QualityChecker, then either ServerSelector.reconnect or connect.
 * Failures go through onConnectError, which queues a dialog in pendingAction and re-enters
 * connect. pendingAction is a single shared slot that many paths overwrite and only
 * runPendingActionSoon runs and clears, on the main looper. onCreate registers with EventBus and
 * loads the profile; onDestroy unbinds both service kinds and unregisters.
 */
package app.presenter

import android.content.Context
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.os.IInterface
import android.os.Looper
import android.webkit.WebView
import ad.mainloader.MainAdLoader
import app.ad.loader.AdLoader
import app.analytics.AnalyticsTracker
import com.free.vpn.proxy.hotspot.snapvpn.ads.control.VipManager
import app.common.util.IndexedTask
import app.common.util.MonotonicClock
import app.http.HttpCallback
import app.proxy.codec.SessionManager
import app.quality.QualityChecker
import app.repository.ConnectionRepository
import app.repository.view.MainView
import app.selector.ServerSelector
import app.selector.VpnConnector
import ads.model.interstitial.BaseNativeAd
import com.android.billingclient.api.Purchase
import com.free.vpn.proxy.hotspot.snapvpn.R
import com.free.vpn.proxy.hotspot.snapvpn.base.App
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.CityServerEntity
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.GpBindingEntity
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.LogEntity
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.ServerConnEntity
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.VersionInfoEntity
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.VpnActivity
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.Gson
import de.blinkt.openvpn.VpnProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import vpn.heartbeat.VpnEventListener
import vpn.heartbeat.VpnStatus
import vpn.heartbeat.aidl.IOpenVService
import vpn.heartbeat.aidl.IVpnStateService
import vpn.heartbeat.aidl.TrafficStats
import java.io.InputStreamReader
import de.blinkt.openvpn.core.ConfigParser
import mvp.base.BasePresenter
import mvp.http.exception.ApiException
import java.util.concurrent.atomic.AtomicBoolean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainPresenter(mContext: Context) : BasePresenter<ConnectionRepository, MainView>(mContext), VpnEventListener {
    /**
     * This main-looper handler is handed to VpnConnector and also runs the delayed ad preload
     * after a connection succeeds.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val vpnConnector = VpnConnector(mainHandler)
    private val mainAdLoader = MainAdLoader(this)
    /**
     * onResume reads and resets this flag with getAndSet(false), so each true value reaches
     * loadMainNativeAd at most once.
     */
    val connecting = AtomicBoolean(false)
    fun isConnecting() = connecting.get()

    private var mainNativeAd: BaseNativeAd? = null

    /**
     * Set when a connect attempt starts in toggleConnection and subtracted in the Connected branch
     * of onStateChanged to log how long connecting took, in MonotonicClock units.
     */
    private var connectStartTime = 0L
    /**
     * This is a single slot, so each assignment replaces the previous closure. It runs at most
     * once, after which runPendingActionSoon clears it.
     */
    private var pendingAction: (() -> Unit)? = null
    /**
     * Holds the previous state seen by onStateChanged. It is overwritten only after the branches
     * compare against it, so transitions such as Connecting to Stopped can be detected.
     */
    private var currentState: VpnStatus = VpnStatus.Idle

    /**
     * Parsed from the bundled asset by loadConfig. It stays null while parsing fails, and manual
     * server selection cannot proceed without it.
     */
    private var vpnProfile: VpnProfile? = null

    override fun createModel() = ConnectionRepository(context)

    /**
     * The comparison with true turns a detached (null) view into false.
     */
    fun isViewAdShown() = view?.isAdShown() == true
    fun isViewVipActive() = view?.isVipActive() == true

    /**
     * When force is false, tcp/udp proceed only under auto-select and other protocols only
     * without it. When force is true, both always rebind.
     */
    fun switchProtocol(protocol: String, force: Boolean) {
        when (protocol) {
            "tcp", "udp" -> {
                // protocol is currently TCP or UDP
                if (!force) {
                    if (!ServerSelector.isAutoSelect()) return
                }
                // The mode flag is set before bind is called, so ServerSelector already reports
                // the new mode when binding starts.
                ServerSelector.setSsMode(false)
                vpnConnector.bind(context, "open", this)
            }

            else -> {
                // protocol is something else, default to SS
                if (!force) {
                    if (ServerSelector.isAutoSelect()) return
                }
                ServerSelector.setSsMode(true)
                vpnConnector.bind(context, "ss", this)
            }
        }
    }

    /**
     * This is the single entry for retries and failure reporting. Example: connect(failed = true)
     * by a non-VIP user logs connect_false and passes (false, true) to the ad loader.
     */
    fun connect(reconnect: Boolean = false, failed: Boolean = false) {
        if (failed) AnalyticsTracker.instance.logAction("connect_false")
        // While the view's VIP flag is set, the ad path is skipped. A reconnect goes straight to
        // ServerSelector, and a failure only schedules the pending action.
        if (isViewVipActive()) {
            // If both flags are true, reconnect wins and the pending action is not scheduled. With
            // both false on the VIP path, nothing happens.
            if (reconnect) {
                ServerSelector.reconnect()
            } else if (failed) {
                runPendingActionSoon()
            }
            return
        }
        if (reconnect) {
            // This replaces any earlier pending action. It runs when runPendingActionSoon next fires.
            pendingAction = { view?.reportEvent("connect_success") }
        }
        // Both flags are forwarded unchanged to MainAdLoader, which was constructed with this
        // presenter.
        mainAdLoader.onConnectAdReady(reconnect, failed)
    }

    /**
     * pendingAction is read when the 10 ms post fires, not when it is scheduled. An assignment
     * made in between is the one that runs, and a null slot just stays null.
     */
    fun runPendingActionSoon() {
        Handler(Looper.getMainLooper()).postDelayed({
            pendingAction?.invoke()
            pendingAction = null
        }, 10L)
    }

    /**
     * A new callback object is built for each request. A transport exception maps to code -1, and
     * a server error passes its own code to onConnectError.
     */
    fun createServerCallback() = object : HttpCallback<ServerConnEntity>() {
        override fun onError(e: ApiException?) {
            super.onError(e)
            onConnectError(-1)
        }

        override fun onResponseError(e: Int, m: String?) {
            super.onResponseError(e, m)
            onConnectError(e)
        }

        override fun onSuccess(c: ServerConnEntity) {
            // When isDetached is true, the response is discarded and the view is reset to Idle.
            if (isDetached) {
                view?.setState(VpnStatus.Idle)
                return
            }
            handleServerEntity(c)
        }
    }

    /**
     * silent only suppresses the failure dialog. Every callback path dismisses loading, and on
     * success silent is passed on to showUpdate.
     */
    fun checkUpdate(silent: Boolean) {
        model?.loadVersion()?.subscribe(object : HttpCallback<VersionInfoEntity>() {
            override fun onError(e: ApiException?) {
                super.onError(e)
                onCheckDone()
            }

            override fun onResponseError(e: Int, m: String?) {
                super.onResponseError(e, m)
                onCheckDone()
            }

            private fun onCheckDone() {
                view?.dismissLoading()
                if (!silent) view?.showDialog(
                    context.getString(R.string.check_update_failed),
                    context.getString(R.string.please_try_again_later),
                    R.drawable.icon_disconnect
                )
            }

            override fun onSuccess(response: VersionInfoEntity) {
                view?.dismissLoading()
                view?.showUpdate(response, silent)
            }
        })
    }

    /**
     * On success, the key and expiry are stored in VipManager before the view is told, so the view
     * sees the VIP state that is already updated. An exception with no ApiException maps to -1.
     */
    fun bindPurchase(purchase: Purchase) {
        model?.reportPurchase(purchase)?.subscribe(object : HttpCallback<GpBindingEntity>() {
            override fun onError(e: ApiException?) {
                super.onError(e)
                view?.showBindError(e?.code ?: -1)
            }

            override fun onResponseError(e: Int, m: String?) {
                super.onResponseError(e, m)
                view?.showBindError(e)
            }

            override fun onSuccess(r: GpBindingEntity) {
                VipManager.current().setKey(r.key)
                VipManager.current().setExpiredTime(r.expiredTms)
                view?.showBindSuccess(purchase)
            }
        })
    }

    fun onConnectError(e: Int) {
        // This runs on the main dispatcher, the same thread that runPendingActionSoon uses to read
        // and clear pendingAction.
        GlobalScope.launch(Dispatchers.Main) {
            view?.setState(VpnStatus.Idle)

            // Example: e = -1 queues the generic fail dialog, then connect(failed = true) either
            // schedules it directly on the VIP path or hands over to the ad loader.
            when (e) {
                // keeps the pending action set by the caller
                -3 -> {}

                200002 -> pendingAction = {
                    view?.showDialog(
                        context.getString(R.string.note),
                        context.getString(R.string.china_limit_content),
                        R.drawable.icon_location
                    )
                }

                else -> pendingAction = { showConnectFailDialog() }
            }
            connect(failed = true)
        }
    }

    /**
     * Checks run in order: a forced update first, then an empty server list, then the manual-mode
     * profile, and finally the quality check. Each early exit queues a dialog or reports an error
     * code.
     */
    private fun handleServerEntity(c: ServerConnEntity) {
        // Update way 3 (forced) aborts the connection and shows the update screen in place of the
        // failure dialog.
        if (c.update?.updateWay == 3) {
            pendingAction = {
                view?.setState(VpnStatus.Idle)
                view?.showUpdate(c.update, true)
            }
            // Code -3 makes onConnectError leave the update closure above in pendingAction instead
            // of replacing it.
            onConnectError(-3)
            return
        }
        if (c.servers.isNullOrEmpty()) {
            onConnectError(-1)
            return
        }
        // The config may still be null if the load in onCreate failed, so it is retried here. Only
        // manual selection requires it.
        if (vpnProfile == null) loadConfig()
        // Under auto-select, a null profile does not stop the flow; it is passed to QualityChecker
        // as null.
        if (!ServerSelector.isAutoSelect() && vpnProfile == null) {
            pendingAction = { showConnectFailDialog() }
            connect(failed = true)
            return
        }
        // If ok and vpnOk are both true, ServerSelector reconnects directly. If ok is true and
        // vpnOk is false, connect(reconnect = true) runs, which queues a connect_success report on
        // the non-VIP path. needConfirm is stored for toggleConnection, which reports count 4
        // instead of 0.
        QualityChecker.checkQuality(c.servers, vpnProfile) { ok: Boolean, vpnOk: Boolean, needConfirm: Boolean ->
            if (ok) {
                if (!vpnOk) connect(reconnect = true)
                else ServerSelector.reconnect()
                QualityChecker.checkFlag = needConfirm
            } else {
                onConnectError(-1)
            }
        }
    }


    /**
     * Any failure is swallowed and vpnProfile stays null.
     */
    private fun loadConfig() {
        // use closes the reader and, with it, the asset stream, even when parsing throws. An
        // exception leaves vpnProfile with its previous value.
        val parser = ConfigParser()
        try {
            val input = App.appContext.assets.open("snap.ov")
            val config = InputStreamReader(input)
            config.use { parser.parseConfig(it) }
            vpnProfile = parser.convertProfile()
        } catch (_: Exception) {
        }

    }

    /**
     * Re-syncs the view with a service that is already bound, through the same path as a fresh
     * bind. It does nothing when no service is bound.
     */
    fun reconnectIfNeeded() {
        val service = vpnConnector.boundService()
        if (service != null) onServiceBound(service)
    }

    /**
     * Response errors and successes of the log upload are ignored; only onError falls through to
     * the base class.
     */
    class LogCallback : HttpCallback<Any>() {
        override fun onResponseError(e: Int, m: String?) {
        }

        override fun onSuccess(response: Any) {
        }

    }

    fun sendLog() {
        // The user agent is read before launch, so the WebView is created on the calling thread.
        // The coroutine itself runs on Dispatchers.Default.
        val webSetting = WebView(context).settings
        val userAgent = webSetting.userAgentString

        GlobalScope.launch {
            val log = LogEntity()
            log.level = if (VipManager.current().isPurchased) "purchase" else "free"
            log.deviceId = SessionManager.instance.deviceId
            var advertisingIdInfo: AdvertisingIdClient.Info? = null
            try {
                // getAdvertisingIdInfo blocks, so it runs inside the coroutine. Any failure leaves
                // the info null, which produces adId "none" and trEnable 0.
                advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(App.appContext)
            } catch (_: Exception) {
            }
            log.adId = advertisingIdInfo?.id ?: "none"
            log.trEnable = if (advertisingIdInfo?.isLimitAdTrackingEnabled == true) 1 else 0
            log.ua = userAgent
            // The entry is sent as a JSON array containing one element.
            model?.reportLog(Gson().toJson(listOf(log)))?.subscribe(LogCallback())
        }
    }

    private fun showConnectFailDialog() {
        // The view is reset to Idle before the dialog, so the connect button no longer shows a
        // running attempt.
        view?.setState(VpnStatus.Idle)
        view?.showDialog(
            context.getString(R.string.connect_fail),
            context.getString(R.string.please_connect_again),
            R.drawable.icon_disconnect
        )
    }

    override fun reportStats(id: Long, stats: TrafficStats) {
        // Forwards explicitly to the interface's shared default implementation. onTraffic does the
        // same below.
        VpnEventListener.ListenerDefaults.reportStats(this, id, stats)
    }

    override fun onStateChanged(state: VpnStatus, msg: String?, localizedMsg: String?) {
        when (state) {
            VpnStatus.Connected -> {
                QualityChecker.connectedAt = MonotonicClock.now()
                mainHandler.postDelayed({ AdLoader.preload("ad_connect") }, 1000L)

                // Only the first Connected after a different state triggers this, in manual mode.
                // Example: Connecting then Connected calls connect(reconnect = true), while a
                // repeated Connected is skipped.
                if (!ServerSelector.isAutoSelect() && currentState != VpnStatus.Connected) {
                    connect(reconnect = true)
                }

                SessionManager.instance.refresh()
                AnalyticsTracker.setConnectedCountry(QualityChecker.country)
                AnalyticsTracker.setConnectedIp(QualityChecker.ip)
                AnalyticsTracker.instance.run {
                    logConnection()
                    logActionWithParam("connect_success", "country", QualityChecker.country)
                    // The parameter key records whether the connection came from auto-select or
                    // manual selection.
                    val str = if (ServerSelector.isAutoSelect()) "times" else "timeo"
                    logActionWithParam("connect_cost_time", str, (MonotonicClock.now() - connectStartTime).toString())
                }
            }

            VpnStatus.Stopped -> {
                // In manual mode, a stop that arrives while the previous state was Connecting is
                // treated as a failed attempt and queues the fail dialog.
                if (!ServerSelector.isAutoSelect() && currentState == VpnStatus.Connecting) {
                    pendingAction = { showConnectFailDialog() }
                    connect(failed = true)
                }
            }
            else -> {}
        }
        currentState = state
        view?.setState(state)
    }

    override fun onServiceBound(service: IInterface) {
        val state = when (service) {
            is IVpnStateService -> {
                try {
                    // The remote service reports its state as an index into VpnStatus.values(). If
                    // the remote process has died, DeadObjectException maps the state to Idle.
                    VpnStatus.values()[service.state]
                } catch (e: DeadObjectException) {
                    VpnStatus.Idle
                }
            }

            is IOpenVService -> {
                try {
                    VpnStatus.values()[service.state]
                } catch (e: DeadObjectException) {
                    VpnStatus.Idle
                }
            }

            else -> return
        }

        // Idle and Stopped are not pushed to the view, so binding to an inactive service leaves
        // the current view state alone.
        if (state != VpnStatus.Idle && state != VpnStatus.Stopped) {
            view?.setState(state)
        }
    }

    override fun onConnected() {
        // Once connected, the binding of the "open" kind is released.
        vpnConnector.unbind(context, "open")
    }

    override fun onConnecting() {}

    override fun onTraffic(bytesPerSecond: Long) {
        VpnEventListener.ListenerDefaults.onTraffic(this, bytesPerSecond)
    }

    override fun onStopped() {
    }

    override fun onStopping() {
        // When stopping begins, the binding of the "ss" kind is released.
        vpnConnector.unbind(context, "ss")
    }

    fun toggleConnection(server: CityServerEntity) {
        if (ServerSelector.currentStatus() == VpnStatus.Connected) {
            AnalyticsTracker.instance.logAction("disconnect_times")
            // Usage time is (now - connectedAt) / 60 + 1 in integer division. For example, a
            // difference of 150 gives 150 / 60 = 2, plus 1, which is 3.
            AnalyticsTracker.instance.logActionWithParam("connected_use_time", "time", ((MonotonicClock.now() - QualityChecker.connectedAt) / 60 + 1L).toString())

            view?.setState(VpnStatus.Stopping)
            pendingAction = { view?.reportEvent("disconnect") }

            mainAdLoader.showDisconnectFullscreenAd()
            // Only the VIP path stops the VPN here, and the disconnect event report waits in
            // pendingAction.
            if (isViewVipActive()) stopVpn()
            QualityChecker.reportCount(if (QualityChecker.checkFlag) 4 else 0)

        } else {
            connectStartTime = MonotonicClock.now()
            AnalyticsTracker.instance.logAction("connect_times")
            view?.setState(VpnStatus.Connecting)
            mainAdLoader.showConnectFullscreenAd()

            // The smart entry fetches a server chosen by the backend, while any other entry
            // fetches by city id. Both responses flow into createServerCallback.
            if (server.isSmart) {
                VpnActivity.isSmart = true
                model?.loadConnection()?.subscribe(createServerCallback())
            } else {
                VpnActivity.isSmart = false
                model?.loadServerChoice(server.cityServerId)?.subscribe(createServerCallback())
            }
        }
    }

    private fun stopVpn() {
        ServerSelector.stop()
    }

    override fun onResume() {
        super.onResume()
        val vip = VipManager.current().isPurchased
        mainAdLoader.onBackHome(vip)
        // VIP users skip native ads entirely after MainAdLoader is told the user has returned
        // home.
        if (vip) return
        mainAdLoader.loadMainNativeAd(connecting.getAndSet(false)) { ad, isFail ->
            mainNativeAd?.release()
            mainNativeAd = ad
            val mainLooper = Looper.getMainLooper()
            // The loader may call back on a worker thread. In that case the view update is posted
            // to the main looper.
            if (Looper.myLooper() == mainLooper) {
                view?.showNativeAd(ad, isFail)
            } else {
                Handler(mainLooper).post { view?.showNativeAd(ad, isFail) }
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // This registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        // The profile is loaded early, and handleServerEntity retries the load if it is still
        // null.
        loadConfig()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both services are unbound because either one may have been bound by switchProtocol.
        vpnConnector.unbind(context, "open")
        vpnConnector.unbind(context, "ss")
        // The current ad is cached before the presenter goes away.
        mainAdLoader.cacheCurrentAdNow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusReceive(message: IndexedTask) {
        // Every message is ignored while the VPN activity is showing and the view reports itself
        // blocked.
        if (App.instance.inVpnActivity && view?.isBlocked == true) return
        when (message.code) {
            4098 -> runPendingActionSoon()
            4099 -> stopVpn()
            4100 -> if (ServerSelector.isAutoSelect()) ServerSelector.reconnect()
            // If nothing is running, the view is simply marked Stopped instead of issuing a stop.
            // Codes that are not listed are ignored.
            4101 -> if (ServerSelector.isRunning()) stopVpn() else view?.setState(VpnStatus.Stopped)
            4102 -> MainAdLoader.setConnectAdCancelledFlag(true)
        }
    }
}
