package app.proxy.codec;

/**
 * Session values over the settings store, and the nested forms under which callers reach the
 * store (ServerCache).
 */
public final class SessionManager {
    public static final SessionManager instance = new SessionManager();
    public static final VpnPreferences vpnPreferences = new VpnPreferences();
    private String deviceId;

    public static SessionManager getInstance() {
        return instance;
    }

    public synchronized String getDeviceId() {
        if (deviceId == null) refresh();
        return deviceId;
    }

    // Re-reads the session values from the store.
    public synchronized void refresh() {
        deviceId = app.proxy.codec.ServerCache.getInstance().getDeviceId();
    }

    public static final class VpnPreferences {
        public app.proxy.codec.ServerCache getInstance() {
            return app.proxy.codec.ServerCache.getInstance();
        }

        public app.proxy.codec.ServerCache getServerCache() {
            return app.proxy.codec.ServerCache.getInstance();
        }
    }

    public static final class ServerCache {
        public static final app.proxy.codec.ServerCache instance = app.proxy.codec.ServerCache.getInstance();

        public static app.proxy.codec.ServerCache get() {
            return instance;
        }
    }
}
