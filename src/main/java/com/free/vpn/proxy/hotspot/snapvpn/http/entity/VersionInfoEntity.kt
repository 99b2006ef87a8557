package com.free.vpn.proxy.hotspot.snapvpn.http.entity

import com.google.gson.annotations.SerializedName

/**
 * updateWay is bound to the JSON key "way", so renaming the property keeps that key.
 */
data class VersionInfoEntity  (
    val info: String = "",
    val new: Boolean = true,
    val title: String = "",
    val ver: String = "",
    @SerializedName("way")
    val updateWay: Int = -1
)
