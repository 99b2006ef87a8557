/*
 * Holds ad configuration as a list of untyped entries, each possibly null.
 */
package com.free.vpn.proxy.hotspot.snapvpn.http.entity

data class AdminAdConfigEntity(val info: List<Any?>)
