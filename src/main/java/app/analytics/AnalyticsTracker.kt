/*
 * Sends analytics events to both Firebase and the Facebook logger, and sets Firebase user
 * properties through a whitelist filter. Building the singleton reads the cached country and
 * install time to set the ip_country and retention properties. The connected country and IP live
 * in companion state. They are written by setConnectedCountry and setConnectedIp under the
 * companion lock and read by logConnection and logAdRequest, so callers set them before logging.
 * Event names are cut to 40 characters before they reach either logger.
 */
package app.analytics

import android.os.Bundle
import android.text.TextUtils
import app.proxy.codec.SessionManager
import app.proxy.codec.TimeUtils
import com.facebook.appevents.AppEventsLogger
import com.free.vpn.proxy.hotspot.snapvpn.base.App
import com.google.firebase.analytics.FirebaseAnalytics
import java.net.NetworkInterface
import java.util.Collections

class AnalyticsTracker private constructor() {
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(App.instance)
    val facebookLogger = AppEventsLogger.newLogger(App.instance)

    private val deepLinkEvent = "fb_deep_link"
    private val ipCountryEvent = "ip_country"
    private val retentionEvent = "retention_user"
    private val connectedCountryEvent = "connected_country"
    private val connectedIpEvent = "connected_ip"
    private val adRequestCountryEvent = "ad_request_country"
    private val adRequestIpEvent = "ad_request_ip"

    init {
        val region = SessionManager.ServerCache.instance.getIpCountry()
        // A cached region is used only if it is non-empty and shorter than 5 characters; otherwise
        // the current ipCountry (initially "none") is reported.
        if (region.isNotEmpty() && region.length < 5) {
            ipCountry = region
            setUserProperty(ipCountryEvent, region)
        } else {
            setUserProperty(ipCountryEvent, ipCountry)
        }
        val installTime = SessionManager.ServerCache.instance.getInstallTime()
        // The value is "d" plus the day count; for example, if daysBetween gives 3 for an install
        // three days ago, the value is "d3".
        setUserProperty(retentionEvent, "d" + TimeUtils.instance.daysBetween(installTime, System.currentTimeMillis()))
    }

    /**
     * The device counts as on a VPN when any interface named tun0 or ppp0 is up and has at least
     * one address; a null enumeration or any exception counts as not connected.
     */
    private fun isVpnConnected(): Boolean {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return false
            return Collections.list(interfaces).any {
                it.isUp && it.interfaceAddresses.size != 0 && ("tun0" == it.name || "ppp0" == it.name)
            }
        } catch (ignored: Exception) {
        }
        return false
    }

    /**
     * A 45-character action name keeps only its first 40 characters.
     */
    private fun truncate(s: String)
            = if (s.length > 40) s.substring(0, 40) else s

    private fun logEvent(name: String, bundle: Bundle?) {
        firebaseAnalytics.logEvent(name, bundle)
        facebookLogger.logEvent(name, bundle)
    }

    fun logAdRequest() {
        // Each value is read under its own lock block, so the country and IP sent can come from
        // different setter calls.
        synchronized(Companion) {
            setUserProperty(adRequestCountryEvent, connectedCountry)
        }
        synchronized(Companion) {
            setUserProperty(adRequestIpEvent, connectedIp)
        }
    }

    fun logConnection() {
        synchronized(Companion) {
            // "none" is sent as is; otherwise, for example, "US" with ipCountry "DE" becomes
            // "US(DE)".
            if (connectedCountry == "none") {
                setUserProperty(connectedCountryEvent, connectedCountry)
            } else {
                setUserProperty(connectedCountryEvent, "${connectedCountry}(${ipCountry})")
            }
        }
        synchronized(Companion) {
            setUserProperty(connectedIpEvent, connectedIp)
        }
    }

    fun logDeepLink(link: String) {
        setUserProperty(deepLinkEvent, link)
    }

    fun updateIpCountry(code: String) {
        ipCountry = code
        setUserProperty(ipCountryEvent, code)
    }

    /**
     * Only the keys listed here pass; any other key is blanked and then dropped. ip_country is
     * forced to "none" while a VPN interface is up. Empty values are never sent.
     */
    private fun setUserProperty(key: String, value: String) {
        var newValue = value
        when (key) {
            ipCountryEvent -> {
                if (isVpnConnected()) newValue = "none"
            }
            connectedCountryEvent,
            connectedIpEvent,
            adRequestIpEvent,
            adRequestCountryEvent,
            deepLinkEvent,
            retentionEvent -> {}
            else -> newValue = ""
        }
        if (TextUtils.isEmpty(newValue)) return
        firebaseAnalytics.setUserProperty(key, newValue)
    }

    /**
     * Logs app actions.
     */
    fun logAction(action: String) {
        logEvent(truncate(action), null)
    }

    fun logActionWithBundle(action: String, bundle: Bundle) {
        logEvent(truncate(action), bundle)
    }

    fun logActionWithParam(action: String, key: String, value: String) {
        val bundle = Bundle().apply {
            putString(key, value)
        }
        logEvent(truncate(action), bundle)
    }

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AnalyticsTracker() }
        /**
         * Exposes the singleton to Java callers as tracker().
         */
        @JvmName("tracker") fun getInstance() = instance
        /**
         * Both reset helpers restore the default value "none".
         */
        fun resetConnectedCountry() = setConnectedCountry()
        fun resetConnectedIp() = setConnectedIp()
        var ipCountry     = "none"
            private set
        private var connectedCountry  = "none"
        private var connectedIp = "none"
        /**
         * ipCountry changes only in init and updateIpCountry.
         */
        fun setConnectedCountry(code: String = "none") {
            synchronized(Companion) { connectedCountry = code }
        }
        fun setConnectedIp(ip: String = "none") {
            synchronized(Companion) { connectedIp = ip }
        }
    }
}
