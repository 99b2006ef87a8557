/*
 * Holds a country's code and name, both defaulting to empty strings.
 */
package com.free.vpn.proxy.hotspot.snapvpn.http.entity

data class CountryInfo(val code: String = "", val name: String = "")
