/*
 * Gson maps the JSON field "et" to expiredTms and "s" to key; key stays the empty string when "s"
 * is absent, and both fields are only read through getters.
 */
package com.free.vpn.proxy.hotspot.snapvpn.http.entity;

import com.google.gson.annotations.SerializedName;

public final class GpBindingEntity {
    @SerializedName("et")
    private long expiredTms;
    @SerializedName("s")
    private final String key;

    public GpBindingEntity() {
        key = "";
    }

    public final long getExpiredTms() {
        return expiredTms;
    }

    public final String getKey() {
        return key;
    }

}
