// Stand-in for Google Play Billing's BillingClient: a store that answers unpaid; only a test's own testHandPurchase call hands it a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** The store's product catalogue (what the Play Console would hold for this app). */
    private static final String[] CATALOGUE = {
            "{\"productId\":\"vip_month\",\"type\":\"subs\",\"price\":\"$9.99\",\"price_amount_micros\":9990000,\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\"P1M\"}",
            "{\"productId\":\"vip_month2\",\"type\":\"subs\",\"price\":\"$9.99\",\"price_amount_micros\":9990000,\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\"P1M\",\"freeTrialPeriod\":\"P3D\"}",
            "{\"productId\":\"vip_year\",\"type\":\"subs\",\"price\":\"$59.99\",\"price_amount_micros\":59990000,\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\"P1Y\"}",
    };

    /** Purchases the store holds for this user, by purchase token; empty unless a test hands one. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    /** The client that connected last and is still connected: the one purchase updates go to. */
    private static BillingClient current;

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;
    private volatile boolean ended;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        if (ready) {
            post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
            return;
        }
        ended = false;
        // Setup here always finishes with OK, and onBillingServiceDisconnected is never called.
        // The real client can report a failure code such as BILLING_UNAVAILABLE, or a disconnect,
        // when the Play Store service is missing or drops.
        post(() -> {
            if (ended) return;
            ready = true;
            synchronized (BillingClient.class) {
                current = this;
            }
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ended = true;
        ready = false;
        synchronized (BillingClient.class) {
            if (current == this) current = null;
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            post(() -> responseListener.onSkuDetailsResponse(
                    result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected."), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (String json : CATALOGUE) {
            SkuDetails details = skuDetails(json);
            if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /** Opens the purchase flow; the user leaves it without paying, so the listener hears USER_CANCELED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity argument is never used here, whereas the real client opens Google Play's
        // purchase screen from it; here no screen appears and no payment can be made.
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
        }
        String sku = params.getSku();
        if (catalogueType(sku) == null) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is unavailable for purchase.");
        }
        boolean alreadyOwned = false;
        synchronized (BillingClient.class) {
            for (Purchase p : owned.values()) {
                if (sku.equals(p.getSku())) alreadyOwned = true;
            }
        }
        int code = alreadyOwned ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.USER_CANCELED;
        post(() -> listener.onPurchasesUpdated(result(code, ""), null));
        return result(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected."), null);
        }
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase p : owned.values()) {
                if (skuType.equals(catalogueType(p.getSku()))) list.add(p);
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), list);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        if (!ready) {
            post(() -> responseListener.onAcknowledgePurchaseResponse(
                    result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.")));
            return;
        }
        int code;
        synchronized (BillingClient.class) {
            Purchase p = owned.get(params.getPurchaseToken());
            if (p == null) {
                code = BillingResponseCode.ITEM_NOT_OWNED;
            } else {
                try {
                    JSONObject json = new JSONObject(p.getOriginalJson());
                    json.put("acknowledged", true);
                    owned.put(params.getPurchaseToken(), new Purchase(json.toString(), p.getSignature()));
                    code = BillingResponseCode.OK;
                } catch (JSONException e) {
                    code = BillingResponseCode.ERROR;
                }
            }
        }
        int answer = code;
        post(() -> responseListener.onAcknowledgePurchaseResponse(result(answer, "")));
    }

    /** Test hook: the store records a purchase that a test made and tells the connected client's listener. */
    public static void testHandPurchase(Purchase purchase) {
        BillingClient target;
        synchronized (BillingClient.class) {
            owned.put(purchase.getPurchaseToken(), purchase);
            target = current;
        }
        if (target != null) {
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            post(() -> target.listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), list));
        }
    }

    /** Test hook: the store forgets every purchase (a new user). */
    public static synchronized void testReset() {
        owned.clear();
    }

    private static String catalogueType(String sku) {
        for (String json : CATALOGUE) {
            SkuDetails details = skuDetails(json);
            if (details.getSku().equals(sku)) return details.getType();
        }
        return null;
    }

    private static SkuDetails skuDetails(String json) {
        try {
            return new SkuDetails(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
            }
            // The context is only checked for null and is not passed to the client. The real
            // client binds to the Play Store service through it.
            return new BillingClient(listener);
        }
    }
}
