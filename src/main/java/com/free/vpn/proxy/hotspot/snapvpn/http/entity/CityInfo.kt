/*
 * Gson reads the city id from JSON key "a" and the name from key "b".
 */
package com.free.vpn.proxy.hotspot.snapvpn.http.entity

import com.google.gson.annotations.SerializedName

data class CityInfo(
    @SerializedName("a")
    val uid: Int = -1,
    @SerializedName("b")
    val cityName: String = ""
)
