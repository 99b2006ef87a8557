package app.proxy.codec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fallback domain config when the store holds no domain list: the domain in use.
 */
public final class ConfigDefaults {
    public static final ConfigDefaults instance = new ConfigDefaults();

    public String getDomainConfig() {
        String domain = ServerCache.getInstance().getUsingDomain();
        if (domain.isEmpty()) return "";
        try {
            return new JSONObject().put("domains", new JSONArray().put(domain)).toString();
        } catch (Exception e) {
            return "";
        }
    }
}
