package app.shadowsocks.config;

import app.proxy.codec.ServerCache;

/**
 * Keeps the shadowsocks profile that the quality check picked, for the engine to start with.
 */
public final class ConfigStore {
    private static final Manager manager = new Manager();

    public static Manager getManager() {
        return manager;
    }

    public static final class Manager {
        public void add(ServerConfig profile) {
            ServerCache.getInstance().kv().encode("ss_profile", profile.serialize());
        }
    }
}
