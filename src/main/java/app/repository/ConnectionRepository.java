/*
 * Builds the network calls for purchase reports, server choice, connection details, version checks
 * and event logs, each through a service from ServiceFactory.create with the shared network
 * transformer applied. Country, device id and event domain are read from app-wide singletons at
 * call time, and the VIP token and premium flag shape the server requests. Each method only builds
 * and returns the Observable; the caller subscribes to it.
 */
package app.repository;

import static app.http.ServerConfig.serverConfig;
import static app.proxy.codec.SessionManager.vpnPreferences;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.config.AdControl;
import com.free.vpn.proxy.hotspot.snapvpn.ads.control.VipManager;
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
     * Packs the order id, product id, purchase token and device id into JSON, then sends the
     * CustomBase64-encoded form of that text as the body, although the media type still says
     * application/json.
     */
    public final Observable<String> reportPurchase(Purchase purchase) {
        try {
            JSONObject json = new JSONObject();
            json.put("t_id", purchase.getOrderId()); // 订单号
            json.put("p_id", purchase.getSku()); // 购买商品
            json.put("r_info", purchase.getPurchaseToken()); // 购买凭证
            json.put("device", vpnPreferences.getInstance().getDeviceId());
            RequestBody requestBody = RequestBody.create(MediaType.get("application/json; charset=UTF-8"), CustomBase64.INSTANCE.encodeCustom(json.toString()));
            return ServiceFactory.create(ApiService.class).buyGooglePlay(vpnPreferences.getInstance().getCountry(), requestBody).compose(RxTransformers.networkTransformer());
        } catch (JSONException ex) {
            // JSONObject.put declares JSONException, which this method does not declare;
            // sneakyThrow rethrows it unchanged and never returns, so the throw keyword only tells
            // the compiler the method ends here.
            throw sneakyThrow(ex);
        }
    }

    public final Observable<String> loadServerChoice(int cid) {
        VipManager vipManager = AdControl.vipManager;
        // Without a stored VIP token the as header gets an empty string instead of null.
        String token = vipManager.getInstance().hasToken() ? vipManager.getInstance().getToken() : "";
        // The mode query is P when ServerSelector is in premium mode and O otherwise;
        // loadConnection uses the same rule.
        return ServiceFactory.create(ApiService.class).getServerChoice(vpnPreferences.getInstance().getCountry(), cid, vpnPreferences.getInstance().getDeviceId(), token, ServerSelector.instance.isPremiumMode() ? "P" : "O").compose(RxTransformers.networkTransformer());
    }

    public final Observable<String> loadConnection() {
        VipManager vipManager = AdControl.vipManager;
        String token = vipManager.getInstance().hasToken() ? vipManager.getInstance().getToken() : "";
        return ServiceFactory.create(ApiService.class).getServerConnection(vpnPreferences.getInstance().getCountry(), vpnPreferences.getInstance().getDeviceId(), token, ServerSelector.instance.isPremiumMode() ? "P" : "O").compose(RxTransformers.networkTransformer());
    }

    public final Observable<String> loadVersion() {
        return ServiceFactory.create(ApiService.class).getVersion(vpnPreferences.getInstance().getCountry()).compose(RxTransformers.networkTransformer());
    }

    /**
     * Sends the log string as the body exactly as given, without the encoding used for purchases,
     * to the events host built from the domain serverConfig holds at this moment.
     */
    public final Observable<String> reportLog(String log) {
        RequestBody requestBody = RequestBody.create(MediaType.get("application/json; charset=UTF-8"), log);
        return ServiceFactory.create(ApiService.class).postEvents(serverConfig.getInstance().getUsingDomain(), vpnPreferences.getInstance().getCountry(), requestBody).compose(RxTransformers.networkTransformer());
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is unchecked, and T is inferred as RuntimeException at
        // the call site, so a checked exception escapes without a throws clause.
        throw (T) thrown;
    }
}
