/*
 * Receives the result of the install referrer connection started by App.checkInstallReferrer and
 * forwards the referrer details to StatsReporter. Each instance reads from the client it is built
 * with and then disconnects it, so it serves one connection.
 */
package com.free.vpn.proxy.hotspot.snapvpn.base

import app.analytics.StatsReporter
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

class ReferrerListener(private val referrerClient: InstallReferrerClient) : InstallReferrerStateListener {

    /**
     * Only the OK response is handled; the connection is ended whatever the response.
     */
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                val response = referrerClient.installReferrer

                if (response != null) {
                    // A null referrer string or install version becomes an empty string; the
                    // timestamps are passed on as the client returns them, in seconds.
                    val referrerUrl = response.installReferrer ?: ""
                    val referrerClickTime = response.referrerClickTimestampSeconds
                    val installBeginTime = response.installBeginTimestampSeconds
                    val referrerClickServerTime = response.referrerClickTimestampServerSeconds
                    val installBeginServerTime = response.installBeginTimestampServerSeconds
                    val googlePlayInstantParam = response.googlePlayInstantParam
                    val installVersion = response.installVersion ?: ""

                    // The arguments follow a different order than the reads above: the
                    // install-begin times come before the click times.
                    StatsReporter.INSTANCE.reportInstall(referrerUrl, installBeginTime, installBeginServerTime, referrerClickTime, referrerClickServerTime, installVersion, googlePlayInstantParam)
                }
            }
        }
        referrerClient.endConnection()
    }

    /**
     * Nothing reconnects here when the service drops.
     */
    override fun onInstallReferrerServiceDisconnected() {

    }
}
