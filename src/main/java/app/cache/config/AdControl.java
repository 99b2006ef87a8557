package app.cache.config;

import com.free.vpn.proxy.hotspot.snapvpn.ads.control.VipManager;

import app.proxy.codec.ServerCache;

/**
 * Ad-related switches kept in the settings store, and the VIP state that every ad path checks.
 */
public final class AdControl {
    public static final VipManager vipManager = VipManager.INSTANCE;

    private static final AdControl INSTANCE = new AdControl();

    public static AdControl getInstance() { return INSTANCE; }

    public boolean isInstallReferrerChecked() {
        return ServerCache.getInstance().kv().decodeBool("install_referrer_checked", false);
    }
}
