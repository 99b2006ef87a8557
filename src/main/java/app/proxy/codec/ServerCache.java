/*
 * Wraps one multi-process MMKV file in typed getters and setters. Absent strings read as an empty
 * string, and server entries are stored as Gson JSON and read back as CityServerEntity. The device
 * id and install time are created on first read and then persisted, so later reads return the same
 * value. Several methods are aliases that reach the same key, so callers may use any of them
 * interchangeably.
 */
package app.proxy.codec;

import com.free.vpn.proxy.hotspot.snapvpn.http.entity.CityServerEntity;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import java.util.Locale;
import java.util.UUID;

/**
 * The app's persistent settings store (one MMKV file). SessionManager's nested forms and
 * VipManager use the same store.
 */
public final class ServerCache {
    public static final String STORE_ID = "server_cache";
    private static final ServerCache INSTANCE = new ServerCache();
    private final Gson gson = new Gson();

    public static ServerCache getInstance() {
        return INSTANCE;
    }

    // Opened on each use (MMKV keeps one instance per id): MMKV.initialize (BaseApplication.onCreate) must have run.
    public MMKV kv() {
        // Multi-process mode keeps the file consistent when more than one process of the app opens
        // it.
        return MMKV.mmkvWithID(STORE_ID, MMKV.MULTI_PROCESS_MODE);
    }

    private String str(String key) {
        // An absent key returns the empty string rather than null, so callers test isEmpty instead
        // of null.
        return kv().decodeString(key, "");
    }

    private CityServerEntity server(String key) {
        String json = str(key);
        // An empty stored string yields null instead of an entity.
        return json.isEmpty() ? null : gson.fromJson(json, CityServerEntity.class);
    }

    // remote settings (written by the splash from the backend)
    public String getAdConfig() { return str("ad_config"); }
    public void setAdConfig(String json) { kv().encode("ad_config", json); }
    public String getDomainConfig() { return str("domain_config"); }
    public void setDomainConfig(String json) { kv().encode("domain_config", json); }
    public String getUsingDomain() { return str("using_domain"); }
    public void setUsingDomain(String domain) { kv().encode("using_domain", domain); }
    public String getFreeJson() { return str("free_json"); }
    public void setFreeJson(String json) { kv().encode("free_json", json); }
    public String getVipJson() { return str("vip_json"); }
    public void setVipJson(String json) { kv().encode("vip_json", json); }
    public String getTestUrl() { return str("test_url"); }
    public void setTestUrl(String url) { kv().encode("test_url", url); }
    public String getIpCountry() { return str("ip_country"); }
    public void setIpCountry(String code) { kv().encode("ip_country", code); }

    // The region sent with every request: the ip country from the backend, else the device's.
    public String getCountry() {
        String country = getIpCountry();
        // Example: with ip_country empty and a device locale of en_US, the result is US.
        return country.isEmpty() ? Locale.getDefault().getCountry() : country;
    }

    // server list cache ("" = none)
    public String cachedJson() { return str("server_list"); }
    public void saveJson(String json) { kv().encode("server_list", json); }

    // install referrer
    public String getReferrer() { return str("referrer"); }
    public void setReferrer(String referrer) { kv().encode("referrer", referrer); }
    public void setReferrerChanged(boolean changed) { kv().encode("referrer_changed", changed); }
    public void setReferrerSyncNeeded(boolean needed) { kv().encode("referrer_sync_needed", needed); }

    /**
     * Synchronized so that two threads reading before any id exists cannot each create and store a
     * different UUID; the first one generated is kept from then on.
     */
    public synchronized String getDeviceId() {
        String id = str("device_id");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            kv().encode("device_id", id);
        }
        return id;
    }

    /**
     * Alias of getDeviceId, sharing its lock and its lazily created id.
     */
    public String deviceId() { return getDeviceId(); }

    public synchronized long getInstallTime() {
        long time = kv().decodeLong("install_time", 0L);
        // Zero means never recorded, so the first call stamps the current time and every later
        // call returns that first stamp.
        if (time == 0L) {
            time = System.currentTimeMillis();
            kv().encode("install_time", time);
        }
        return time;
    }

    // protocol: "auto", "tcp", "udp" or "ss"
    public String getProtocol() { return str("protocol"); }
    /**
     * These three aliases all read the single protocol key.
     */
    public String getProxyProtocol() { return getProtocol(); }
    public String savedProtocol() { return getProtocol(); }
    public String getTransport() { return getProtocol(); }
    public void saveProtocol(String protocol) { kv().encode("protocol", protocol); }

    // start of the current connection (ms)
    public void setConnectTime(long time) { kv().encode("connect_time", time); }
    public void setConnectStartTime(long time) { setConnectTime(time); }
    public long getConnectTime() { return kv().decodeLong("connect_time", 0L); }
    public long connectStartTime() { return getConnectTime(); }

    // server of the current connection
    public void setServer(CityServerEntity server) { kv().encode("connected_server", gson.toJson(server)); }
    public void saveConnectedServer(CityServerEntity server) { setServer(server); }
    public CityServerEntity getServer() { return server("connected_server"); }
    public CityServerEntity connectedServer() { return getServer(); }

    // server the user picked; the smart entry when none
    public void saveServer(CityServerEntity server) { kv().encode("selected_server", gson.toJson(server)); }
    public CityServerEntity lastServer() {
        CityServerEntity server = server("selected_server");
        // With no saved choice a fresh CityServerEntity is returned, never null, and it is not
        // written to the store.
        return server != null ? server : new CityServerEntity();
    }
    public CityServerEntity getSelectedServer() { return lastServer(); }
}
