/*
 * Connects to the billing service when an observed lifecycle is created. Once setup reports OK, it
 * queries the subscription SKU details and the existing subscriptions. Results are published
 * through LiveData fields: skuDetailsLiveData holds a map keyed by SKU, and purchasesLiveData and
 * the one-shot purchaseEvent receive the same purchase list. billingResponseEvent carries purchase
 * responses that are not OK. New purchases arrive through onPurchasesUpdated and pass through
 * processPurchases, the same path queryPurchases uses. create() builds billingClient, so it must
 * run before any other method that touches the client.
 */
package com.free.vpn.proxy.hotspot.snapvpn.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.common.util.OneShotLiveData;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class encapsulates all data in the BillingClient lifecycle including querying and purchases.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {

    /**
     * Tag used by the Log.wtf calls in the two response callbacks.
     */
    private static final String TAG = "BillingLifecycle";

    /**
     * Written once by getInstance; volatile so the unlocked first check sees a write made by
     * another thread.
     */
    public static volatile BillingClientLifecycle instance;

    /**
     * Context passed to BillingClient.newBuilder in create().
     */
    public Application application;
    /**
     * The purchase event is observable.
     */
    public OneShotLiveData<List<Purchase>> purchaseEvent = new OneShotLiveData<>();
    /**
     * Null until create() runs, and every method that uses the client dereferences it without a
     * check.
     */
    public BillingClient billingClient;
    /**
     * Latest purchase list; it is posted as null when the query result or its list is null.
     */
    @SuppressWarnings("WeakerAccess")
    public MutableLiveData<List<Purchase>> purchasesLiveData = new MutableLiveData<>();
    /**
     * Receives USER_CANCELED, ITEM_ALREADY_OWNED or DEVELOPER_ERROR from a purchase update, or -3
     * when the BillingResult itself is null.
     */
    public OneShotLiveData<Integer> billingResponseEvent = new OneShotLiveData<>();

    /**
     * SkuDetails for all known SKUs.
     */
    public MutableLiveData<Map<String, SkuDetails>> skuDetailsLiveData = new MutableLiveData<>();

    /**
     * Only stores the context; the client is built later in create().
     */
    public BillingClientLifecycle(Application application) {
        this.application = application;
    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static BillingClientLifecycle getInstance(Application application) {
        // The first check skips the lock once the instance exists. The second check inside the
        // lock stops two racing threads from building two instances. After the first call the
        // application argument is ignored.
        if (instance == null) {
            synchronized (BillingClientLifecycle.class) {
                if (instance == null) {
                    instance = new BillingClientLifecycle(application);
                }
            }
        }
        return instance;
    }

    /**
     * Builds a new client each time ON_CREATE fires, replacing any earlier one in billingClient.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        // Create a new BillingClient in onCreate().
        BillingClient.Builder builder = BillingClient.newBuilder(application);
        builder.setListener(this);
        // The billing library requires this call before build(); without it build() fails.
        builder.enablePendingPurchases();
        billingClient = builder.build();
        // The connection result arrives asynchronously in onBillingSetupFinished.
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        // The connection is ended only if the client reports ready.
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only an OK code starts the two queries; any other code leaves the LiveData fields
        // unchanged.
        int response = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        String message = "onBillingSetupFinished: " + response + " " + debugMessage;
        if (response == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready.
            querySkuDetails();
            queryPurchases();
        }
    }

    /**
     * No action is taken on disconnect.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * The acknowledgement result arrives asynchronously in the lambda; this method returns without
     * waiting for it.
     */
    public void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
        builder.setPurchaseToken(purchaseToken);
        AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, (BillingResult billingResult) -> {
            int response = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            String message = "acknowledgePurchase: " + response + " " + debugMessage;
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // -3 is not one of the codes handled in the switch below, so observers can tell this case
        // apart.
        if (billingResult == null) {
            billingResponseEvent.postValue(-3);
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        String message = "onPurchasesUpdated: " + responseCode + " " + debugMessage;

        // OK hands the list to processPurchases and three codes are posted to
        // billingResponseEvent; every other code, such as ERROR, is dropped.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // Both branches pass the same value, so a null list reaches processPurchases and
                // is posted as null.
                if (purchases == null) {
                    processPurchases(null);
                } else {
                    processPurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                billingResponseEvent.postValue(responseCode);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // The item has already been purchased.
                billingResponseEvent.postValue(responseCode);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                billingResponseEvent.postValue(responseCode);
                break;
            default:
                break;
        }
    }

    /**
     * Begin a billing flow in order to make a purchase.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams flowParams) {
        // SKU values feed only the message string.
        String sku = flowParams.getSku();
        String oldSku = flowParams.getOldSku();
        String message = "launchBillingFlow: sku: " + sku + ", oldSku: " + oldSku;
        if (!billingClient.isReady()) {
            // The flow is launched even when the client is not ready.
        }
        // The return value is only the launch response code; the purchase outcome arrives later
        // through onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        return responseCode;
    }

    /**
     * Query Google Play Billing for existing purchases.
     */
    public void queryPurchases() {
        if (!billingClient.isReady()) {
            // The query is made even when the client is not ready.
        }
        // Synchronous query for subscriptions only. A null result or a null list is posted as
        // null.
        Purchase.PurchasesResult result = billingClient.queryPurchases("subs");
        if (result == null) {
            processPurchases(null);
        } else {
            if (result.getPurchasesList() == null) {
                processPurchases(null);
            } else {
                processPurchases(result.getPurchasesList());
            }
        }
    }

    /**
     * Requires nothing of the list; a null value is posted as is and skips the acknowledgement
     * count.
     */
    public final void processPurchases(List<Purchase> purchasesList) {
        if (purchasesList != null) {
            String message = "processPurchases: " + purchasesList.size() + " purchase(s)";
        }
        // isUnchangedPurchaseList always returns false, so every call reaches both posts.
        if (isUnchangedPurchaseList(purchasesList)) {
            return;
        }
        // The one-shot event is posted before the persistent LiveData, and both receive the same
        // list reference.
        purchaseEvent.postValue(purchasesList);
        purchasesLiveData.postValue(purchasesList);
        if (purchasesList != null) {
            logAcknowledgementStatus(purchasesList);
        }
    }

    public final boolean isUnchangedPurchaseList(List<Purchase> purchasesList) {
        // The list is always treated as changed.
        return false;
    }

    /**
     * Counts the purchases that are acknowledged and not acknowledged.
     */
    public final void logAcknowledgementStatus(List<Purchase> purchasesList) {
        // Expects a non-null list; processPurchases checks for null before calling.
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : purchasesList) {
            // Purchases are split by isAcknowledged() into the two counts. For example, three purchases with
            // one true give acknowledged=1 and unacknowledged=2.
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }
        String message = "logAcknowledgementStatus: acknowledged=" + ack_yes + " unacknowledged=" + ack_no;
    }

    /**
     * In order to make purchases, you need the {@link SkuDetails} for the
     * item or subscription. This is an asynchronous call that will receive a result
     * in {@link #onSkuDetailsResponse}.
     */
    public void querySkuDetails() {
        // Three fixed subscription SKUs; the results arrive in onSkuDetailsResponse.
        List<String> skuList = new ArrayList<>();
        skuList.add("vip_month");
        skuList.add("vip_month2");
        skuList.add("vip_year");
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setType("subs");
        builder.setSkusList(skuList);
        SkuDetailsParams build = builder.build();
        // This object is the listener, so onSkuDetailsResponse receives the answer.
        billingClient.querySkuDetailsAsync(build, this);
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

        // A null result leaves skuDetailsLiveData unchanged.
        if (billingResult == null) {
            Log.wtf(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // A null list posts an empty map, so observers no longer see the previous map.
                if (skuDetailsList == null) {
                    skuDetailsLiveData.postValue(Collections.emptyMap());
                } else {
                    // For example, if only vip_month and vip_year are returned, the map has 2
                    // entries and vip_month2 has no key.
                    Map<String, SkuDetails> newSkuDetailsList = new HashMap<>();
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getSku();
                        // Entries are keyed by the string getSku() returns. A later entry with the same
                        // key replaces the earlier one.
                        newSkuDetailsList.put(sku, skuDetails);
                    }
                    skuDetailsLiveData.postValue(newSkuDetailsList);
                    int count = newSkuDetailsList.size();
                }
                break;
            // These codes leave skuDetailsLiveData unchanged and log nothing.
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.USER_CANCELED:
                // These known responses are not reported.
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
            // Codes not listed above, including the default branch, are logged at wtf level.
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }
}
