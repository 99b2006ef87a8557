/*
 * Describes an IP address with its ISO code, name and an optional location.
 */
package com.free.vpn.proxy.hotspot.snapvpn.http.entity

data class IpInfoEntity(
    val isoCode: String = "",
    val name: String = "",
    val ip: String = "",
    val location: LocationEntity?
)
