/*
 * Checks the subscription page and how home handles store purchases, through the billing client's
 * test hooks and the backend's request log. setUp calls HostSetup.prepare and then tearDown, so
 * each test starts as a new user with no VIP and an empty store. seen marks where this test's
 * requests begin, so binds counts only this test's bind calls to /api/buy/p-gp/ for a token. The
 * rebind tests age the stored bind time in the app's key-value store instead of moving the clock.
 * Popups are detected by the class of the latest showing dialog's content view.
 */
package com.free.vpn.proxy.hotspot.snapvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.free.vpn.proxy.hotspot.snapvpn.ads.control.VipManager;
import com.free.vpn.proxy.hotspot.snapvpn.billing.BillingClientLifecycle;
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.MainActivity;
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.PurchaseActivity;
import com.free.vpn.proxy.hotspot.snapvpn.ui.view.LoadingDialog;
import com.free.vpn.proxy.hotspot.snapvpn.ui.view.PayExpiredDialog;
import com.free.vpn.proxy.hotspot.snapvpn.ui.view.PaySuccessDialog;
import com.free.vpn.proxy.hotspot.snapvpn.viewmodel.PayViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import app.proxy.codec.ServerCache;
import backend.BackendServer;

/** Subscription page, purchases on home, and the rebind rules of home's purchase observer. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * The expiry the backend returns for "test-token-valid"; it is checked against VipManager and
     * the date home shows.
     */
    private static final long VALID_EXPIRES = 4102444800000L; // "test-token-valid" in the backend's data
    private BackendServer backend;
    private ActivityController<MainActivity> home;
    private int seen; // requests that the shared backend recorded before this test

    @Before
    public void setUp() throws Exception {
        backend = HostSetup.prepare();
        // Taken before any of this test's work, so binds ignores earlier tests on the same
        // backend.
        seen = backend.requests().size();
        // Also run before the test, so VIP state or store purchases left by an earlier test class
        // are cleared too.
        tearDown();
    }

    /** A new user: no VIP, an empty store (HostSetup.prepare drops the billing singleton with the last purchases). */
    @After
    public void tearDown() {
        if (home != null) home.pause().stop().destroy();
        // Cleared so that a second tearDown, after setUp has already run it, does nothing to home.
        home = null;
        VipManager.getInstance().clear();
        BillingClient.testReset();
    }

    /**
     * Builds a purchase from JSON with only an order, product, token and acknowledged false; for
     * example ("GPA.7", "test-token-valid") sets orderId "GPA.7".
     */
    private static Purchase purchase(String order, String token) throws Exception {
        return new Purchase("{\"orderId\":\"" + order + "\",\"productId\":\"vip_month\",\"purchaseToken\":\""
                + token + "\",\"acknowledged\":false}", "sig");
    }

    private MainActivity openHome() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        HostSetup.runUntil(() -> false, 500);
        return home.get();
    }

    private ActivityController<PurchaseActivity> openPage() throws Exception {
        MainActivity main = openHome();
        main.findViewById(R.id.btn_payment_page).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Home is paused and stopped as on real navigation, so a test can later bring it back with
        // restart and resume.
        home.pause().stop();
        ActivityController<PurchaseActivity> page = Robolectric.buildActivity(PurchaseActivity.class, intent).setup();
        HostSetup.runUntil(() -> false, 500);
        return page;
    }

    private long binds(String token) {
        // For example, with seen at 12 and three later requests, one of them a bind whose body
        // holds the token, this returns 1.
        return backend.requests().subList(seen, backend.requests().size()).stream()
                .filter(r -> r.path.equals("/api/buy/p-gp/") && r.body.contains(token)).count();
    }

    private static boolean showing(Class<?> popup) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && popup.isInstance(((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** Subscription: prices; the unpaid store buys nothing; a purchase handed to the store is acknowledged, bound, confirmed. */
    @Test
    public void subscriptionPageBuysThroughTheStore() throws Exception {
        ActivityController<PurchaseActivity> controller = openPage();
        PurchaseActivity page = controller.get();
        // texts collects only shown views, so both prices must actually be visible.
        assertTrue(HostSetup.texts(page).containsAll(Arrays.asList("$9.99 / month", "$59.99 / year")));
        // Getting the model through the page as owner returns the page's own instance, so its
        // purchase result event can be watched.
        PayViewModel model = new ViewModelProvider(page).get(PayViewModel.class);
        page.findViewById(R.id.btn_pay_monthly).performClick();
        // With nothing handed to it, the store's flow ends as USER_CANCELED, and no VIP, loading
        // popup or finish must follow.
        assertTrue("the store's flow answers: user left it", HostSetup.runUntil(
                () -> Integer.valueOf(BillingClient.BillingResponseCode.USER_CANCELED).equals(model.getPurchaseResultEvent().getValue()), 5_000));
        assertFalse(VipManager.getInstance().isVip());
        assertFalse(showing(LoadingDialog.class));
        assertFalse(page.isFinishing());

        // A handed purchase should be acknowledged, bound once, turn on VIP and show the success
        // dialog.
        BillingClient.testHandPurchase(purchase("GPA.7", "test-token-valid"));
        assertTrue(HostSetup.runUntil(() -> showing(PaySuccessDialog.class), 20_000));
        assertEquals(1, binds("test-token-valid"));
        assertTrue(VipManager.getInstance().isVip());
        // Reads the acknowledgement back through the billing singleton's own client.
        assertTrue(BillingClientLifecycle.instance.billingClient.queryPurchases("subs").getPurchasesList().get(0).isAcknowledged());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_success_ok).performClick();
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
        home.restart().resume(); // back on home: VIP shown, the purchase not bound again (within 50 s)
        HostSetup.runUntil(() -> false, 500);
        assertTrue(home.get().findViewById(R.id.layout_vip_info).isShown());
        assertEquals(1, binds("test-token-valid"));
    }

    /** Subscription error path: a token the backend does not know → binding_error toast, the page closes, no VIP. */
    @Test
    public void subscriptionPageBindErrorClosesWithToast() throws Exception {
        PurchaseActivity page = openPage().get();
        BillingClient.testHandPurchase(purchase("GPA.8", "unknown-token"));
        // The page finishing is the signal that the failed bind was handled.
        assertTrue(HostSetup.runUntil(page::isFinishing, 20_000));
        assertEquals(page.getString(R.string.binding_error), ShadowToast.getTextOfLatestToast());
        assertFalse(VipManager.getInstance().isVip());
    }

    /** Home binds a handed purchase, keeps the backend's key and expiry, shows the VIP block; restore re-queries. */
    @Test
    public void homeBindsPurchaseAndShowsVip() throws Exception {
        MainActivity main = openHome();
        BillingClient.testHandPurchase(purchase("GPA.1", "test-token-valid"));
        assertTrue(HostSetup.runUntil(() -> main.findViewById(R.id.layout_vip_info).isShown(), 20_000));
        // The key is the one the backend answered with, not the store's purchase token.
        assertEquals("vip-key-1", VipManager.getInstance().getToken());
        assertEquals(VALID_EXPIRES, VipManager.getInstance().getExpireTime());
        // Formatted the same way as the screen, in the default time zone, so the expected text
        // matches the shown date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(VALID_EXPIRES),
                ((TextView) main.findViewById(R.id.tv_premium_end_time)).getText().toString());
        // A VIP user no longer gets the payment page button.
        assertEquals(View.GONE, main.findViewById(R.id.btn_payment_page).getVisibility());

        main.findViewById(R.id.tv_restore_purchase).performClick(); // within 50 s of the bind: no rebind
        assertTrue(HostSetup.runUntil(() -> main.getString(R.string.restore_success).equals(ShadowToast.getTextOfLatestToast()), 5_000));
        assertEquals(1, binds("test-token-valid"));
    }

    /** The device clock can't be moved here: the last bind is made to lie 51 s back in the app's store. */
    private static void bindAged() {
        // For example, a bind made now and stored as now minus 51 000 ms looks 51 s old, past the
        // 50 s guard but well inside the hour.
        ServerCache.getInstance().kv().encode("vip_purchase_time", System.currentTimeMillis() - 51_000);
    }

    /** The rebind guards: after 50 s, the same order is still skipped (within the hour) unless a restore is pending. */
    @Test
    public void rebindGuards() throws Exception {
        MainActivity main = openHome();
        Purchase p = purchase("GPA.2", "test-token-valid");
        BillingClient.testHandPurchase(p);
        // Waiting for VIP as well as the bind makes sure the first bind's handling has finished
        // before the bind time is aged.
        assertTrue(HostSetup.runUntil(() -> binds("test-token-valid") == 1 && VipManager.getInstance().isVip(), 20_000));
        bindAged();
        // The same Purchase object again, so the order id matches the bind above.
        BillingClient.testHandPurchase(p);
        // Nothing should happen, so there is no condition to wait on; a fixed 1 s gives a stray
        // bind time to show up.
        HostSetup.runUntil(() -> false, 1_000);
        assertEquals("same order within the hour", 1, binds("test-token-valid"));
        main.findViewById(R.id.tv_restore_purchase).performClick();
        // A pending restore overrides the order guard, making the count exactly 2.
        assertTrue("a pending restore rebinds", HostSetup.runUntil(() -> binds("test-token-valid") == 2, 20_000));
    }

    /** Backend code 100114 (expired token), or an empty store on restore, clears VIP and shows the expired dialog. */
    @Test
    public void expiredPurchaseClearsVip() throws Exception {
        MainActivity main = openHome();
        BillingClient.testHandPurchase(purchase("GPA.3", "test-token-valid"));
        assertTrue(HostSetup.runUntil(() -> VipManager.getInstance().isVip(), 20_000));
        // Aged so the next purchase gets past the 50 s guard; its order GPA.4 also differs from
        // GPA.3.
        bindAged();
        BillingClient.testHandPurchase(purchase("GPA.4", "test-token-expired"));
        assertTrue(HostSetup.runUntil(() -> showing(PayExpiredDialog.class), 20_000));
        assertFalse(VipManager.getInstance().hasToken());
        assertFalse(main.findViewById(R.id.layout_vip_info).isShown());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_payment_page).getVisibility());

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_expired_ok).performClick();
        // VIP has to be back before the restore case can show that an empty store clears it.
        BillingClient.testHandPurchase(purchase("GPA.3", "test-token-valid"));
        assertTrue(HostSetup.runUntil(() -> VipManager.getInstance().isVip(), 20_000));
        bindAged();
        BillingClient.testReset(); // the store no longer holds the subscription
        main.findViewById(R.id.tv_restore_purchase).performClick();
        // With no subscription in the store, restore ends in the expired dialog and VIP is
        // cleared.
        assertTrue(HostSetup.runUntil(() -> showing(PayExpiredDialog.class), 20_000));
        assertFalse(VipManager.getInstance().isVip());
    }
}
