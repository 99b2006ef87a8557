/*
 * Serializable connection result holding the status, server time, server name, country code and
 * smart-server flag.
 */
package com.free.vpn.proxy.hotspot.snapvpn.http.entity

import java.io.Serializable

data class ConnResultEntity(
    val status: String,
    val serverTime: Long,
    val isSmartServer: Boolean,
    val serverName: String,
    val countryCode: String
) : Serializable
