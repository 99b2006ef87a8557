package com.free.vpn.proxy.hotspot.snapvpn.http.entity

import java.io.Serializable

/**
 * Changing the speedMs default also requires changing isSpeedUnmeasured.
 */
data class CityServerEntity(
    val isSmart: Boolean = true,
    var isVipServer: Boolean = false,
    val cityName: String = "",
    val cityServerId: Int = -1,
    val countryName: String = "",
    val countryCode: String = "",
    var speedMs: Int = 5000,
    var ipList: List<String>? = null
) : Serializable {
    /**
     * Values of 1000 and up, including the unmeasured 5000, show ">1000ms"; 250 shows "250ms".
     */
    fun speedText() = if (speedMs >= 1000) {
        ">1000ms"
    } else {
        "${speedMs}ms"
    }

    // 5000 is the default speed value before any measurement
    fun isSpeedUnmeasured() = speedMs == 5000
}
