/*
 * Describes one server endpoint; port defaults to -1, other fields to empty strings.
 */
package com.free.vpn.proxy.hotspot.snapvpn.http.entity

data class Server(
    val city: String = "",
    val country: String = "",
    val ip: String = "",
    val method: String = "",
    val mode: String = "",
    val port: Int = -1,
    val pwd: String = "",
    val user: String = ""
)
