package com.toolkit.core.config;

/**
 * The app identity (version, package, device) set once when the home screen starts.
 */
public final class ProxyConfigManager {
    private static final ProxyConfigManager INSTANCE = new ProxyConfigManager();
    private String versionName = "";
    private String packageName = "";
    private String deviceId = "";

    public static ProxyConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(String versionName, String packageName, String deviceId) {
        this.versionName = versionName;
        this.packageName = packageName;
        this.deviceId = deviceId;
    }
}
