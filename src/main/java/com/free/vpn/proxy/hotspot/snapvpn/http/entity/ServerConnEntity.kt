/*
 * Pairs a server list with optional update details; update may be null.
 */
package com.free.vpn.proxy.hotspot.snapvpn.http.entity

data class ServerConnEntity(
    val servers: List<Server>,
    val update: VersionInfoEntity?
)
