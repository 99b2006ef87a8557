/*
 * Holds two Country lists, basic and pro, both required at construction.
 */
package com.free.vpn.proxy.hotspot.snapvpn.http.entity

data class ServersListEntity(
    val basic: List<Country>,
    val pro: List<Country>
)
