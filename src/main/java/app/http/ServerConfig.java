package app.http;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import app.proxy.codec.ConfigDefaults;
import app.proxy.codec.ServerCache;

/**
 * The backend domain in use. It is kept in the settings store ("using_domain"); when none is
 * stored, the first domain of the stored domain list (settings store, else ConfigDefaults).
 */
public final class ServerConfig {
    public static final ServerConfig instance = new ServerConfig();
    public static final ServerConfig serverConfig = instance;
    private final Settings settings = new Settings();
    private volatile String current = "";

    public static ServerConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
        String domain = ServerCache.getInstance().getUsingDomain();
        if (domain.isEmpty()) {
            String config = ServerCache.getInstance().getDomainConfig();
            if (config.isEmpty()) config = ConfigDefaults.instance.getDomainConfig();
            try {
                JSONArray domains = new JSONObject(config).optJSONArray("domains");
                if (domains != null && domains.length() > 0) domain = domains.optString(0);
            } catch (Exception ignored) {
            }
        }
        current = domain;
    }

    public void setCurrent(String domain) {
        current = domain;
        ServerCache.getInstance().setUsingDomain(domain);
    }

    public String getUsingDomain() {
        return current;
    }

    public Settings getSettings() {
        return settings;
    }

    public final class Settings {
        // The domain the events endpoint (pef.<domain>) is built from.
        public String getEndpoint() {
            return current;
        }
    }
}
