package com.free.vpn.proxy.hotspot.snapvpn.ads.control;

import com.tencent.mmkv.MMKV;

import app.proxy.codec.ServerCache;

/**
 * The user's VIP state as bound by the backend (key and expiry), kept in the settings store.
 * VIP holds only while a key is stored and its expiry lies ahead.
 */
public final class VipManager {
    public static final VipManager INSTANCE = new VipManager();

    public static VipManager getInstance() {
        return INSTANCE;
    }

    public static VipManager get() {
        return INSTANCE;
    }

    public static VipManager current() {
        return INSTANCE;
    }

    private MMKV kv() {
        return ServerCache.getInstance().kv();
    }

    public boolean isVip() {
        return hasToken() && getExpireTime() > System.currentTimeMillis();
    }

    public boolean isPurchased() {
        return isVip();
    }

    public boolean hasToken() {
        return !getToken().isEmpty();
    }

    public String getToken() {
        return kv().decodeString("vip_key", "");
    }

    // The key the backend bound to the purchase; the time of binding is kept with it.
    public void setKey(String key) {
        kv().encode("vip_key", key == null ? "" : key);
        kv().encode("vip_purchase_time", System.currentTimeMillis());
    }

    public long getPurchaseTime() {
        return kv().decodeLong("vip_purchase_time", 0L);
    }

    public void setExpiredTime(long expiredTime) {
        kv().encode("vip_expired", expiredTime);
    }

    public long getExpireTime() {
        return kv().decodeLong("vip_expired", 0L);
    }

    public boolean isGuideShown() {
        return kv().decodeBool("guide_shown", false);
    }

    public void clear() {
        kv().removeValueForKey("vip_key");
        kv().removeValueForKey("vip_expired");
        kv().removeValueForKey("vip_purchase_time");
    }
}
