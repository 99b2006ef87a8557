// Stand-in for the app's backend servers: an HTTPS server on loopback serving app/http/ApiService.java's endpoints from a data file.
package backend;

import app.proxy.codec.CustomBase64;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves, from one JSON data file (stubs/backend/data.json): api/server/servers/, api/server/choice/,
 * api/server/conn/, api/setting/ver/, api/setting/opts/, api/setting/new_ads/, api/setting/ipInfo/,
 * api/buy/p-gp/, https://pef.&lt;domain&gt;/events/, /working/ and the quality-test path. App answers are the
 * CustomBase64 text of {"msg","ccc","body"}. Names come from the data's "domains"; {@link BackendNet} makes
 * the certificate, trust store and hosts file for them.
 */
public final class BackendServer {
    public static final String DEFAULT_DATA = "stubs/backend/data.json";

    /** One request as received (body decoded when the app sent it CustomBase64-encoded). */
    public static final class Request {
        public final String method, host, path, query, deviceId, vipKey, body;
        public final Map<String, String> params;

        Request(String method, String host, String path, String query, String deviceId, String vipKey, String body) {
            this.method = method; this.host = host; this.path = path; this.query = query;
            this.deviceId = deviceId; this.vipKey = vipKey; this.body = body; this.params = parseQuery(query);
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query) + (body == null ? "" : " " + body);
        }
    }

    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    });
    /**
     * A test may change this data while the server runs. handle reads it, and answers, under this
     * object's monitor, so an answer uses one state of the data.
     */
    private JsonObject data;
    private final Set<String> down = ConcurrentHashMap.newKeySet();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * A purchase key maps to the purchase token it was bound with. It is held only in memory, so a
     * new server instance starts with no bound keys.
     */
    private final Map<String, String> boundKeys = new ConcurrentHashMap<>();

    private BackendServer(int port, JsonObject data, File keyStore) throws Exception {
        this.data = data;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, BackendNet.PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, BackendNet.PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on loopback (port 0 = any free port) with the data file and the key store BackendNet made in dir. */
    public static BackendServer start(int port, File dataFile, File dir) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        return new BackendServer(port, data, BackendNet.prepare(dir, domains(data)).keyStore);
    }

    /** Starts with stubs/backend/data.json and target/backend/. */
    public static BackendServer start(int port) throws Exception {
        return start(port, new File(DEFAULT_DATA), new File("target/backend"));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The data's domain names, each with this server's port: what the app's domain list holds. */
    public List<String> domains() {
        List<String> list = new ArrayList<>();
        for (String d : domains(data)) list.add(d + ":" + port());
        return list;
    }

    /** The app's domain setting: {"domains":["name:port", ...]}. */
    public String domainConfig() {
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        for (String d : domains()) a.add(d);
        o.add("domains", a);
        return o.toString();
    }

    /** The quality-test URL (data "test_path") on the first domain. */
    public String testUrl() {
        return "https://" + domains().get(0) + data.get("test_path").getAsString();
    }

    /** The live data; a test may change it (e.g. data().getAsJsonObject("version").addProperty("way", 3)). */
    public synchronized JsonObject data() {
        return data;
    }

    /** Marks a domain (name without port) down: all its requests, /working/ included, answer 503. */
    public void setDown(String domain, boolean isDown) {
        // This is a test switch. Give the name without its port. Because handle strips the "pef."
        // prefix before the check, marking d down also downs pef.d.
        if (isDown) down.add(domain); else down.remove(domain);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static List<String> domains(JsonObject data) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("domains")) list.add(e.getAsString());
        return list;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = null;
            if ("POST".equals(ex.getRequestMethod())) {
                body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String t = body.trim();
                if (!t.isEmpty() && !t.startsWith("[") && !t.startsWith("{")) body = CustomBase64.INSTANCE.decodeCustom(t);
            }
            Request req = new Request(ex.getRequestMethod(), host, path, query,
                    ex.getRequestHeaders().getFirst("dev"), ex.getRequestHeaders().getFirst("as"), body);
            // Each request is logged before the down check, so requests() also lists the ones
            // answered 503.
            requests.add(req);
            String domain = host.startsWith("pef.") ? host.substring(4) : host;
            if (down.contains(domain)) {
                send(ex, 503, "down");
                return;
            }
            JsonObject d = data();
            synchronized (this) {
                if (path.equals("/working/")) send(ex, 200, "OK");
                else if (path.equals(d.get("test_path").getAsString())) send(ex, 204, null);
                else if (path.equals("/events/") && host.startsWith("pef.")) answer(ex, 0, new JsonObject());
                else if (path.equals("/api/server/servers/")) answer(ex, 0, serverList(d));
                else if (path.equals("/api/server/choice/")) connection(ex, d, req, cityId(req));
                else if (path.equals("/api/server/conn/")) connection(ex, d, req, null);
                else if (path.equals("/api/setting/ver/")) answer(ex, 0, d.get("version"));
                else if (path.equals("/api/setting/opts/")) answer(ex, 0, opts(d));
                else if (path.equals("/api/setting/new_ads/")) answer(ex, 0, d.get("new_ads"));
                else if (path.equals("/api/setting/ipInfo/")) answer(ex, 0, d.get("ip_info"));
                else if (path.equals("/api/buy/p-gp/")) bindPurchase(ex, d, body);
                else send(ex, 404, "not found");
            }
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** The data's "opts"; "domains" and "test_url" default to this server's own (names with its port). */
    private JsonObject opts(JsonObject d) {
        JsonObject o = d.getAsJsonObject("opts").deepCopy();
        if (!o.has("domains")) o.add("domains", JsonParser.parseString(domainConfig()).getAsJsonObject().get("domains"));
        if (!o.has("test_url")) o.addProperty("test_url", testUrl());
        return o;
    }

    private static Integer cityId(Request req) {
        String cid = req.params.get("cid");
        try {
            return cid == null ? -1 : Integer.parseInt(cid);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The list's wire form: each city's "servers" become "c", the list of their addresses. */
    private static JsonObject serverList(JsonObject d) {
        JsonObject body = new JsonObject();
        for (String group : new String[]{"basic", "pro"}) {
            JsonArray countries = new JsonArray();
            for (JsonElement ce : d.getAsJsonArray(group)) {
                JsonObject country = ce.getAsJsonObject().deepCopy();
                for (JsonElement city : country.getAsJsonArray("ct")) {
                    JsonArray ips = new JsonArray();
                    for (JsonElement s : city.getAsJsonObject().remove("servers").getAsJsonArray()) {
                        ips.add(s.getAsJsonObject().get("ip"));
                    }
                    city.getAsJsonObject().add("c", ips);
                }
                countries.add(country);
            }
            body.add(group, countries);
        }
        return body;
    }

    /** choice (cityId set) or smart connection (cityId null): the servers with their city and country. */
    private void connection(HttpExchange ex, JsonObject d, Request req, Integer cityId) throws IOException {
        Map<String, Integer> codes = codes(d);
        // A nonzero "conn_code" in the data fails both choice and conn with that code, before any
        // key or city check.
        int forced = d.has("conn_code") ? d.get("conn_code").getAsInt() : 0;
        if (forced != 0) {
            answerError(ex, forced, "error");
            return;
        }
        boolean vip = isValidKey(d, req.vipKey);
        JsonArray servers = new JsonArray();
        boolean found = false;
        for (String group : new String[]{"basic", "pro"}) {
            boolean pro = group.equals("pro");
            for (JsonElement ce : d.getAsJsonArray(group)) {
                JsonObject ctr = ce.getAsJsonObject().getAsJsonObject("ctr");
                for (JsonElement cityE : ce.getAsJsonObject().getAsJsonArray("ct")) {
                    JsonObject city = cityE.getAsJsonObject();
                    if (cityId != null && city.get("a").getAsInt() != cityId) continue;
                    // A smart connection leaves out pro cities unless the key is valid. A choice
                    // of a pro city without one instead answers "vip_required".
                    if (cityId == null && pro && !vip) continue;
                    found = true;
                    if (pro && !vip) {
                        answerError(ex, codes.get("vip_required"), "vip required");
                        return;
                    }
                    for (JsonElement se : city.getAsJsonArray("servers")) {
                        JsonObject s = se.getAsJsonObject().deepCopy();
                        s.addProperty("city", city.get("b").getAsString());
                        s.addProperty("country", ctr.get("code").getAsString());
                        servers.add(s);
                    }
                }
            }
        }
        if (!found) {
            answerError(ex, codes.get("no_city"), "no such city");
            return;
        }
        JsonObject body = new JsonObject();
        body.add("servers", servers);
        body.add("update", d.get("version"));
        answer(ex, 0, body);
    }

    /** A key is valid when a purchase of the data was bound to it here and has not expired. */
    private boolean isValidKey(JsonObject d, String key) {
        if (key == null || key.isEmpty() || !boundKeys.containsKey(key)) return false;
        JsonObject p = purchase(d, boundKeys.get(key));
        // Purchases are matched by token against the data file's "purchases". Their "expires" time
        // is compared with the local clock on each request.
        return p != null && p.get("expires").getAsLong() > System.currentTimeMillis();
    }

    private static JsonObject purchase(JsonObject d, String token) {
        for (JsonElement e : d.getAsJsonArray("purchases")) {
            if (e.getAsJsonObject().get("token").getAsString().equals(token)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Binds {t_id, p_id, r_info, device}: r_info is the purchase token. */
    private void bindPurchase(HttpExchange ex, JsonObject d, String body) throws IOException {
        Map<String, Integer> codes = codes(d);
        String token = null;
        try {
            token = JsonParser.parseString(body).getAsJsonObject().get("r_info").getAsString();
        } catch (Exception ignore) {
            // no JSON or no r_info: an unknown purchase
        }
        JsonObject p = token == null ? null : purchase(d, token);
        if (p == null) {
            answerError(ex, codes.get("unknown_purchase"), "unknown purchase");
        } else if (p.get("expires").getAsLong() <= System.currentTimeMillis()) {
            answerError(ex, codes.get("expired"), "purchase expired");
        } else {
            // The purchase's key from the data becomes valid only from this bind on. Later choice
            // and conn requests send it in the "as" header.
            boundKeys.put(p.get("key").getAsString(), token);
            JsonObject r = new JsonObject();
            r.addProperty("et", p.get("expires").getAsLong());
            r.addProperty("s", p.get("key").getAsString());
            answer(ex, 0, r);
        }
    }

    private static Map<String, Integer> codes(JsonObject d) {
        Map<String, Integer> m = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("codes").entrySet()) m.put(e.getKey(), e.getValue().getAsInt());
        return m;
    }

    private void answerError(HttpExchange ex, int code, String msg) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("msg", msg);
        o.addProperty("ccc", code);
        send(ex, 200, CustomBase64.INSTANCE.encodeCustom(o.toString()));
    }

    private void answer(HttpExchange ex, int code, JsonElement body) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("msg", "");
        o.addProperty("ccc", code);
        o.add("body", body);
        send(ex, 200, CustomBase64.INSTANCE.encodeCustom(new Gson().toJson(o)));
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        if (text == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /**
     * For a duplicate key, the last value wins. A pair with no '=' maps its key to the empty
     * value.
     */
    static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new HashMap<>();
        if (q == null) return m;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }
}
