/*
 * Holds one log record whose defaults are read from the clock, App.instance and android.os.Build
 * when each instance is constructed.
 */
package com.free.vpn.proxy.hotspot.snapvpn.http.entity

import android.os.Build
import com.free.vpn.proxy.hotspot.snapvpn.base.App
import java.util.Locale

/**
 * id and ts come from separate System.currentTimeMillis() calls, so they may differ; the empty var
 * fields are left for callers to fill after construction.
 */
data class LogEntity(
    val id: String = System.currentTimeMillis().toString(),
    // name
    val pkg: String = App.instance.packageName,
    // version
    val version: String = App.instance.versionName,
    val os: String = "Android",
    val osNameVersion: String = "Android ${Build.VERSION.RELEASE}",
    val osVersion: String = Build.VERSION.RELEASE,
    var deviceId: String = "",
    // 广告id
    var adId: String = "",
    var trEnable: Int = 0,
    val model: String = Build.MODEL,
    // 地区
    val local: String = Locale.getDefault().language,
    var build: String = "Build/${Build.ID}",
    var level: String = "",
    val event: List<Any> = listOf(mapOf("name" to "hello")),
    var ua : String = "",
    var user: String = "",
    val ts: Long = System.currentTimeMillis(),
)
