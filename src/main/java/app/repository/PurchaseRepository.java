/*
 * Reports a Google Play purchase to the backend. It builds the same JSON of order id, product id,
 * purchase token and device id as ConnectionRepository.reportPurchase, encodes it with
 * CustomBase64 and posts it with the country query.
 */
package app.repository;

import static app.proxy.codec.SessionManager.vpnPreferences;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.ApiService;
import app.proxy.codec.CustomBase64;
import framework.base.BaseRepository;
import framework.net.ServiceFactory;
import framework.net.rx.RxTransformers;

public final class PurchaseRepository extends BaseRepository {
    public PurchaseRepository(Context context) {
        super(context);
    }

    public final Observable<String> reportPurchase(Purchase purchase) {
        try {
            JSONObject json = new JSONObject();
            json.put("t_id", purchase.getOrderId()); // 订单号
            json.put("p_id", purchase.getSku()); // 购买商品
            json.put("r_info", purchase.getPurchaseToken()); // 购买凭证
            json.put("device", vpnPreferences.getInstance().getDeviceId());

            MediaType jsonType = MediaType.get("application/json; charset=UTF-8");
            // The encoded string, not the raw JSON, becomes the body, while the declared media
            // type stays application/json.
            String content = CustomBase64.INSTANCE.encodeCustom(json.toString());
            RequestBody requestBody = RequestBody.create(jsonType, content);
            return ServiceFactory.create(ApiService.class).buyGooglePlay(vpnPreferences.getInstance().getCountry(), requestBody).compose(RxTransformers.networkTransformer());
        } catch (JSONException ex) {
            // sneakyThrow never returns; the throw only lets the compiler see that the method ends
            // here.
            throw sneakyThrow(ex);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
