package com.free.vpn.proxy.hotspot.snapvpn.base

import app.analytics.StatsReporter
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

class ReferrerListener(private val referrerClient: InstallReferrerClient) : InstallReferrerStateListener {

    /**
     * Only the OK response is handled.
     */
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                val response = referrerClient.installReferrer

                if (response != null) {
                    // Null strings become empty before reporting.
                    val referrerUrl = response.d() ?: ""
                    val referrerClickTime = response.f()
                    val appInstallTime = response.g()
                    val referrerClickServerTime = response.b()
                    val installBeginServerTime = response.c()
                    val googlePlayInstantParam = response.googlePlayInstantParam
                    val browserInfo = response.e() ?: ""

                    StatsReporter.reportInstall(referrerUrl, referrerClickServerTime, installBeginServerTime, referrerClickTime, appInstallTime, browserInfo, googlePlayInstantParam)

                    // The connection is closed only after a non-null response has been reported.
                    referrerClient.endConnection()
                }
            }
        }
    }

    override fun onInstallReferrerServiceDisconnected() {

    }
}
