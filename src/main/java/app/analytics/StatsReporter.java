/*
 * Sends analytics events to the configured endpoint, each as a one-element JSON array. Every
 * report starts from buildBaseParams, which reads package, version, device id and VIP state from
 * app singletons. It then adds its own event fields and posts through ApiService with the server
 * cache's country. Each post subscribes a callback whose success handler does nothing.
 * reportInstall and reportPing declare JSONException, while reportOnline rethrows any failure
 * without declaring it.
 */
package app.analytics;

import app.cache.config.AdControl;
import app.common.util.MonotonicClock;
import app.http.ApiService;
import app.http.ServerConfig;
import app.proxy.codec.SessionManager;
import app.quality.QualityChecker;
import app.selector.ServerSelector;

import com.free.vpn.proxy.hotspot.snapvpn.base.App;
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.VpnActivity;

import framework.net.ServiceFactory;
import framework.net.rx.RxTransformers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatsReporter {

    public static final StatsReporter INSTANCE = new StatsReporter();

    /**
     * vip is sent as 1 or 0 rather than a boolean. Each report adds its keys to this object, so a
     * report key named pkg, version, deviceId or vip would replace the base value.
     */
    public final JSONObject buildBaseParams() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("pkg", App.Companion.getAppContext().getPackageName());
        params.put("version", App.Companion.getInstance().getVersionName());
        params.put("deviceId", SessionManager.vpnPreferences.getServerCache().getDeviceId());
        params.put("vip", AdControl.vipManager.getInstance().isVip() ? 1 : 0);
        return params;
    }

    /**
     * The event list is an array holding one object named referrer, while the referrer details sit
     * beside it as top-level keys; gpInstantStatus becomes 1 or 0.
     */
    public final void reportInstall(String installRefer,
            long installTimestamp,
            long installServerTimestamp,
            long referrerClickTimestamp,
            long referrerClickServerTimestamp,
            String installVersion,
            boolean gpInstantStatus) throws JSONException {
        JSONObject params = buildBaseParams();
        JSONObject evt = new JSONObject();
        evt.put("name", "referrer");
        JSONArray evtArray = new JSONArray();
        evtArray.put(evt);
        params.put("evt", evtArray);
        params.put("ins_ref", installRefer);
        params.put("ref_clk_ts", referrerClickTimestamp);
        params.put("ref_clk_sv_ts", referrerClickServerTimestamp);
        params.put("ins_ts", installTimestamp);
        params.put("ins_sv_ts", installServerTimestamp);
        params.put("f_ins_v", installVersion);
        params.put("gpinstant", gpInstantStatus ? 1 : 0);

        // The brackets turn the object into a one-element JSON array, so {"pkg":...} is sent as
        // [{"pkg":...}]; the cached country travels as a separate argument.
        ServiceFactory.create(ApiService.class)
                .postEvents(ServerConfig.instance.getSettings().getEndpoint(),
                        SessionManager.vpnPreferences.getServerCache().getCountry(),
                        RequestBody.create(MediaType.get("application/json; charset=UTF-8"), "[" + params + "]"))
                .compose(RxTransformers.networkTransformer())
                .subscribe(new InstallCallback());
    }

    /**
     * Unlike the install report, this names the event with the plain keys evt1 and evt2 instead of
     * an evt array, and nests the caller's JSON under details.
     */
    public final void reportPing(JSONObject pingDetailJson) throws JSONException {
        JSONObject params = buildBaseParams();
        params.put("evt1", "delay");
        params.put("evt2", "icmp");
        params.put("details", pingDetailJson);

        ServiceFactory.create(ApiService.class)
                .postEvents(ServerConfig.instance.getSettings().getEndpoint(),
                        SessionManager.vpnPreferences.getServerCache().getCountry(),
                        RequestBody.create(MediaType.get("application/json; charset=UTF-8"), "[" + params + "]"))
                .compose(RxTransformers.networkTransformer())
                .subscribe(new PingCallback());
    }

    /**
     * A status of 1 sends an empty server and a keep of 0. Any other value sends the selected
     * server and the seconds since the connection was made.
     */
    public final void reportOnline(int status) {
        // Catching Throwable lets this method build JSON without declaring JSONException; the
        // caught exception is rethrown as is, so callers still receive it.
        try {
            JSONObject params = buildBaseParams();
            params.put("evt1", "online");

            String server = status == 1 ? "" : ServerSelector.instance.getSelectedServer();
            // keep is a difference of uptime seconds, e.g. 500 minus a connection at 380 gives
            // 120. It is only meaningful if the connection time is on the same uptime-seconds
            // scale.
            long keep = status == 1 ? 0L : (MonotonicClock.currentUptimeSeconds() - QualityChecker.INSTANCE.getConnectedAt());

            JSONObject sum = new JSONObject();
            sum.put("st", status);
            sum.put("ss", server);
            // The preferences are read once into a local and reused below for both the protocol
            // and the country sent with the request.
            SessionManager.VpnPreferences vpnPreferences = SessionManager.vpnPreferences;
            String mo = "p";
            String protocol = vpnPreferences.getServerCache().getProtocol();
            // Any other protocol, or other casing, keeps "p". A null protocol throws here.
            switch (protocol) {
                case "tcp":
                    mo = "ot";
                    break;
                case "udp":
                    mo = "ou";
                    break;
                default:
                    break;
            }
            sum.put("mo", mo);

            sum.put("act", VpnActivity.Companion.isSmartMode() ? "smart" : "choice");
            sum.put("keep", keep);
            params.put("sum", sum);

            ServiceFactory.create(ApiService.class)
                    .postEvents(ServerConfig.instance.getSettings().getEndpoint(),
                            vpnPreferences.getServerCache().getCountry(),
                            RequestBody.create(MediaType.get("application/json; charset=UTF-8"), "[" + params + "]"))
                    .compose(RxTransformers.networkTransformer())
                    .subscribe(new OnlineCallback());
        } catch (Throwable throwable) {
            // The throw keyword tells the compiler this path ends; sneakyThrow never returns
            // normally, so its RuntimeException return type only lets this statement compile.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no check runs and a checked exception passes through
        // unchanged; at the call site T is inferred as RuntimeException.
        throw (T) thrown;
    }
}
