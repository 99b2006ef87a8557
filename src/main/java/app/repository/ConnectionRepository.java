package app.repository;

import static app.http.ServerConfig.serverConfig;
import static app.proxy.codec.SessionManager.vpnPreferences;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import j.a.e;

import n.d0;
import n.y;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.config.AdControl;
import app.cache.config.AdControl.VipManager;
import app.http.ApiService;
import app.proxy.codec.CustomBase64;
import app.selector.ServerSelector;
import framework.base.BaseRepository;
import framework.net.ServiceFactory;
import framework.net.rx.RxTransformers;

public final class ConnectionRepository extends BaseRepository {
    public ConnectionRepository(Context context) {
        super(context);
    }


    /**
     * Sends the order id, product and receipt from the purchase together with the device id.
     */
    public final e<String> reportPurchase(Purchase purchase) {
        try {
            JSONObject json = new JSONObject();
            json.put("t_id", purchase.a()); // 订单号
            json.put("p_id", purchase.e()); // 购买商品
            json.put("r_info", purchase.c()); // 购买凭证
            json.put("device", vpnPreferences.getInstance().getDeviceId());
            String temp = "绑定购买mainPage：" +json.toString();
            // The JSON text goes through CustomBase64 before sending, though the declared media
            // type is JSON.
            d0 d0Body = d0.a_4.a(CustomBase64.instance.encode(json.toString()), y.f.a("application/json; charset=UTF-8"));
            return ServiceFactory.create(ApiService.class).buyGooglePlay(vpnPreferences.getInstance().getCountry(), d0Body).c(RxTransformers.networkTransformer());
        } catch (JSONException ex) {
            // JSONException is rethrown unchecked, so callers of this method need no catch.
            throw sneakyThrow(ex);
        }
    }

    public final e<String> loadServerChoice(int cid) {
        VipManager vipManager = AdControl.vipManager;
        // Without a stored token an empty string is sent, never null.
        String token = vipManager.getInstance().hasToken() ? vipManager.getInstance().getToken() : "";
        // Mode is "P" in premium mode and "O" otherwise.
        return ServiceFactory.create(ApiService.class).getServerChoice(vpnPreferences.getInstance().getCountry(), cid, vpnPreferences.getInstance().getDeviceId(), token, ServerSelector.instance.isPremiumMode() ? "P" : "O").c(RxTransformers.networkTransformer());
    }

    public final e<String> loadConnection() {
        VipManager vipManager = AdControl.vipManager;
        String token = vipManager.getInstance().hasToken() ? vipManager.getInstance().getToken() : "";
        return ServiceFactory.create(ApiService.class).getServerConnection(vpnPreferences.getInstance().getCountry(), vpnPreferences.getInstance().getDeviceId(), token, ServerSelector.instance.isPremiumMode() ? "P" : "O").c(RxTransformers.networkTransformer());
    }

    public final e<String> loadVersion() {
        return ServiceFactory.create(ApiService.class).getVersion(vpnPreferences.getInstance().getCountry()).c(RxTransformers.networkTransformer());
    }

    public final e<String> reportLog(String log) {
        // The log text is sent as given, without the CustomBase64 step used for purchases.
        d0 d0Body = d0.a_4.a(log, y.f.a("application/json; charset=UTF-8"));
        // The domain is read on each call, so a change in serverConfig applies to the next report.
        return ServiceFactory.create(ApiService.class).postEvents(serverConfig.getInstance().getUsingDomain(), vpnPreferences.getInstance().getCountry(), d0Body).c(RxTransformers.networkTransformer());
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
