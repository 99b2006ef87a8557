/*
 * Generic serializable response wrapper pairing a reassignable, nullable body with a message and
 * code.
 */
package com.free.vpn.proxy.hotspot.snapvpn.http.entity

import java.io.Serializable

data class BaseEntity<T>(val msg: String = "", val ccc: Int = 0, var body: T? = null) :
    Serializable
