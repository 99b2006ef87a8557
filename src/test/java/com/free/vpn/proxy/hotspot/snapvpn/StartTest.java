/*
 * Robolectric tests of how the app starts: a cold launch through the launcher intent, a return
 * from the background, the wait times read from the ad config, and a VIP launch. launch builds the
 * splash from the manifest's launcher intent and drives the looper until the splash starts another
 * activity. Tests share App, ServerCache, VipManager and the billing stub, so tearDown clears the
 * VIP state, resets BillingClient and destroys any home activity a test opened.
 */
package com.free.vpn.proxy.hotspot.snapvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.free.vpn.proxy.hotspot.snapvpn.ads.control.VipManager;
import com.free.vpn.proxy.hotspot.snapvpn.base.App;
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.MainActivity;
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.SplashActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import ad.mainloader.MainAdLoader;
import app.proxy.codec.ServerCache;

/** Cold start, hot start and background, and the wait rules of the splash. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ActivityController<MainActivity> home;

    @After
    public void tearDown() {
        // Without this reset, VIP status bought in one test would leave the splash showing no ad
        // in the tests after it.
        VipManager.getInstance().clear();
        BillingClient.testReset();
        if (home != null) home.pause().stop().destroy();
    }

    /** Launches the launcher activity and returns what it started within the looper time given. */
    private static Intent launch(long millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest's launcher activity is the splash, so the test starts the app
        // the same way a user does.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the loop keeps it in next[0];
        // if nothing starts within the given time, launch returns null.
        HostSetup.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    @Test
    public void coldStartOpensHomeWithTheStoreFilled() throws Exception {
        HostSetup.prepare();
        // A cold start gets up to 60 s of looper time to fetch its configs and leave the splash.
        Intent next = launch(60_000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ServerCache store = ServerCache.getInstance();
        // Cached servers, ad config and free JSON are all waited for, because they can arrive
        // after home has opened.
        assertTrue(HostSetup.runUntil(() -> !store.cachedJson().isEmpty() && !store.getAdConfig().isEmpty()
                && !store.getFreeJson().isEmpty(), 10_000));
        assertTrue(new JSONObject(store.getAdConfig()).getJSONObject("content").has("loading"));
        assertEquals("US", store.getIpCountry());
        assertTrue(store.cachedJson().contains("\"basic\""));
    }

    @Test
    public void backgroundThenReturnShowsTheSplashAgain() throws Exception {
        HostSetup.prepare();
        // A 2 s ad wait and a 1 s interval, so one return comes within the interval and one after
        // it.
        ServerCache.getInstance().setAdConfig("{\"loading_ad_wait_time\":2,\"loading_interval_time\":1}");
        App.Companion.get().loadRemoteConfig();
        MainAdLoader.Companion.setConnectAdCancelledFlag(false);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // An immediate return, well inside the 1 s interval, must start nothing.
        home.pause().stop().restart().resume();
        assertNull("back within the interval: no splash", shadowOf(home.get()).getNextStartedActivity());
        home.pause().stop();
        // The test expects stopping home to set the private connect-ad-cancelled flag.
        assertTrue("4102 cancels the connect ad", connectAdCancelled());
        // 1.5 s passes the 1 s interval, so the next return should bring back the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_500));
        home.restart().resume();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_app_resume", false));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).create().start().resume().get();
        splash.onBackPressed();
        assertFalse("back is ignored", splash.isFinishing());
        // The 2 s ad wait ends the splash well within the 5 s limit.
        assertTrue("the wait ends it", HostSetup.runUntil(splash::isFinishing, 5_000));
        // Finishing starts no new activity, which leaves the home screen underneath on top.
        assertNull("it finishes back to home", shadowOf(splash).getNextStartedActivity());
    }

    private static boolean connectAdCancelled() throws Exception {
        // The flag is a private static field, so it is read through reflection with a null
        // instance.
        java.lang.reflect.Field f = MainAdLoader.class.getDeclaredField("connectAdCancelled");
        f.setAccessible(true);
        return f.getBoolean(null);
    }

    @Test
    public void remoteWaitTimesComeFromTheAdConfig() {
        App app = App.Companion.get();
        ServerCache.getInstance().setAdConfig("{\"loading_ad_wait_time\":5,\"loading_interval_time\":7,"
                + "\"connect_ad_wait_time\":8,\"disconnect_ad_wait_time\":6}");
        app.loadRemoteConfig();
        // Loading times are given in seconds and read back in milliseconds (5 gives 5_000), while
        // the connect and disconnect waits stay in seconds.
        assertEquals(5_000L, app.getLoadingAdWaitTime());
        assertEquals(7_000L, app.getLoadingIntervalTime());
        assertEquals(8, app.getConnectAdWaitTime());
        assertEquals(6, app.getDisconnectAdWaitTime());
        ServerCache.getInstance().setAdConfig("{broken");
        app.loadRemoteConfig();
        assertEquals("a malformed config keeps the values", 5_000L, app.getLoadingAdWaitTime());
        ServerCache.getInstance().setAdConfig("{\"loading_ad_wait_time\":3}");
        app.loadRemoteConfig();
        assertEquals(3_000L, app.getLoadingAdWaitTime());
        assertEquals("a missing key keeps its value", 7_000L, app.getLoadingIntervalTime());
    }

    @Test
    public void vipUserWaitsThreeSecondsWithNoAd() throws Exception {
        // The ad config comes from the backend's new_ads data, so the splash has real loading
        // values.
        ServerCache.getInstance().setAdConfig(HostSetup.prepare().data().get("new_ads").toString());
        App.Companion.get().loadRemoteConfig();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // The billing stub delivers this purchase as if the store had made it, and VIP status then
        // follows asynchronously.
        BillingClient.testHandPurchase(new Purchase(
                "{\"orderId\":\"GPA.1\",\"purchaseToken\":\"test-token-valid\",\"productId\":\"vip_monthly\"}", "sig"));
        assertTrue(HostSetup.runUntil(() -> VipManager.getInstance().isVip(), 20_000));
        long start = SystemClock.uptimeMillis();
        Intent next = launch(20_000);
        long waited = SystemClock.uptimeMillis() - start;
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A VIP launch waits at least 3 s but ends before the configured ad wait, and shows no ad.
        assertTrue("waited " + waited, waited >= 3_000 && waited < App.Companion.get().getLoadingAdWaitTime());
        assertFalse(SplashActivity.Companion.isAdShown());
    }
}
