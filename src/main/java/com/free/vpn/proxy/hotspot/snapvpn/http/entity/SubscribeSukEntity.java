/*
 * Immutable pair of two strings, s and et, fixed at construction and returned unchanged by the
 * getters, with no checks.
 */
package com.free.vpn.proxy.hotspot.snapvpn.http.entity;

public final class SubscribeSukEntity {
    private final String s;
    private final String et;

    public SubscribeSukEntity(String s, String et) {
        this.s = s;
        this.et = et;
    }

    public final String getEt() {
        return this.et;
    }

    public final String getS() {
        return this.s;
    }
}
