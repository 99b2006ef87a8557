/*
 * Checks the home screen from the drawer's upgrade item to its entries and the web page it opens.
 * openHome builds MainActivity and keeps its controller in home, so tearDown can take it down
 * after each test. The upgrade test edits the backend's version object between checks and restores
 * it in finally, because HostSetup.prepare starts the backend only once and later tests read the
 * same data. Started screens are read back from the shadow's queue of started intents. Popups are
 * found through the latest dialog's content view.
 */
package com.free.vpn.proxy.hotspot.snapvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.free.vpn.proxy.hotspot.snapvpn.clean.CleanActivity;
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.MainActivity;
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.ProxySelectActivity;
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.VpnActivity;
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.WebActivity;
import com.free.vpn.proxy.hotspot.snapvpn.ui.view.TipsDialog;
import com.free.vpn.proxy.hotspot.snapvpn.ui.view.UpgradeDialog;
import com.google.gson.JsonObject;
import com.lxj.xpopup.core.BasePopupView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Update check, drawer and home entries, web page. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Stays null in tests that never open home, such as the web page test, which is why tearDown
     * checks it.
     */
    private ActivityController<MainActivity> home;

    @After
    public void tearDown() {
        // Runs the lifecycle down in its normal order, so the activity is destroyed before the
        // next test builds a new one.
        if (home != null) home.pause().stop().destroy();
    }

    private MainActivity openHome() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // The condition never holds, so this always idles the main looper for the full 500 ms,
        // letting home's startup work finish before a test clicks anything.
        HostSetup.runUntil(() -> false, 500);
        return home.get();
    }

    /** The popup that is showing, if any. */
    private static View popup() {
        // The latest dialog can be one that was already dismissed, so it only counts while it is
        // showing; child 0 of the content view is the popup view itself.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The drawer's upgrade item; returns the popup that the answer of the backend shows. */
    private static View upgrade(MainActivity a) throws Exception {
        // Clears the toast from an earlier call, or the wait below would be satisfied at once by
        // an old toast.
        ShadowToast.reset();
        a.findViewById(R.id.btn_setting).performClick();
        a.findViewById(R.id.tv_upgrade).performClick();
        // Waits up to 20 s for whichever of the three outcomes comes first; returns null when the
        // outcome was a toast.
        HostSetup.runUntil(() -> popup() instanceof UpgradeDialog || popup() instanceof TipsDialog
                || ShadowToast.getLatestToast() != null, 20_000);
        return popup();
    }

    @Test
    public void upgradeFollowsTheVersionWay() throws Exception {
        BackendServer backend = HostSetup.prepare();
        MainActivity a = openHome();
        // The test changes this object in place and expects the next update check to see the
        // change.
        JsonObject version = backend.data().getAsJsonObject("version");
        try {
            // Way 1 yields only a toast, so the returned popup is ignored.
            version.addProperty("way", 1);
            upgrade(a);
            assertEquals(a.getString(R.string.latest_version_tips), ShadowToast.getTextOfLatestToast());
            version.addProperty("way", 2);
            View optional = upgrade(a);
            assertTrue(optional instanceof UpgradeDialog);
            assertEquals(View.VISIBLE, optional.findViewById(R.id.tv_upgrade_cancel).getVisibility());
            ((BasePopupView) optional).dismiss();
            version.addProperty("way", 3);
            View forced = upgrade(a);
            assertTrue(forced instanceof UpgradeDialog);
            assertEquals(View.GONE, forced.findViewById(R.id.tv_upgrade_cancel).getVisibility());
            ((BasePopupView) forced).dismiss();
            // Without a version entry the check fails and a TipsDialog titled check_update_failed
            // is expected instead.
            backend.data().remove("version");
            View failed = upgrade(a);
            assertTrue(failed instanceof TipsDialog);
            assertEquals(a.getString(R.string.check_update_failed),
                    ((TextView) failed.findViewById(R.id.tv_tips_title)).getText().toString());
        } finally {
            // Puts the same object back and resets way to 1, so later tests on the shared backend
            // get the default answer.
            backend.data().add("version", version);
            version.addProperty("way", 1);
        }
    }

    /** Draws the screen frame by frame (as the display does) until the drawer has settled. */
    private static boolean drawUntil(MainActivity a, BooleanSupplier done) throws Exception {
        // A 1×1 bitmap is enough, since the drawn pixels are thrown away and only the drawing pass
        // matters.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Returns false if the drawer hasn't settled within 3 s; callers assert on the result.
        return HostSetup.runUntil(() -> {
            a.getWindow().getDecorView().draw(canvas);
            return done.getAsBoolean();
        }, 3_000);
    }

    @Test
    public void drawerAndEntriesOpenTheirScreens() throws Exception {
        HostSetup.prepare();
        MainActivity a = openHome();
        String pkg = a.getPackageName();
        // Registers an activity that answers an ACTION_SENDTO "mailto:" intent, as on a device
        // with a mail app, for the contact items.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        DrawerLayout drawer = a.findViewById(R.id.drawerLayout);
        View nav = a.findViewById(R.id.navigationView);
        // Each case is a view id and what it should start: a String is compared with the started
        // intent's data, a Class with its component's class name.
        Object[][] cases = {
                {R.id.tv_rate_us, "market://details?id=" + pkg}, {R.id.tv_contact_us, "mailto:"},
                {R.id.tv_privacy_policy, WebActivity.class}, {R.id.tv_select_proxy, ProxySelectActivity.class},
                {R.id.entry_vpn, VpnActivity.class}, {R.id.entry_clean, CleanActivity.class},
                {R.id.entry_proxy, ProxySelectActivity.class}, {R.id.entry_contact, "mailto:"},
                {R.id.tv_clean, CleanActivity.class}};
        for (Object[] c : cases) {
            int id = (Integer) c[0];
            // Items inside the navigation view can only be clicked after the drawer is opened.
            boolean inDrawer = nav.findViewById(id) != null;
            if (inDrawer) a.findViewById(R.id.btn_setting).performClick();
            // For entries outside the drawer this also checks that the previous drawer item left
            // the drawer closed.
            assertEquals(inDrawer, drawer.isDrawerOpen(nav));
            a.findViewById(id).performClick();
            // the clean item (shared with entry_clean) leaves the drawer as it is
            if (inDrawer && id != R.id.tv_clean) assertTrue("the item closes the drawer", drawUntil(a, () -> !drawer.isDrawerOpen(nav)));
            // Takes the intent off the queue, so each case reads only what its own click started.
            Intent started = shadowOf(a).getNextStartedActivity();
            String got = c[1] instanceof Class ? started.getComponent().getClassName() : started.getDataString();
            assertEquals(c[1] instanceof Class ? ((Class<?>) c[1]).getName() : c[1], got);
        }
        a.findViewById(R.id.btn_setting).performClick();
        // With the drawer open, back should only close the drawer; the isFinishing check below
        // makes sure home stays.
        a.onBackPressed();
        assertTrue("back closes the drawer", drawUntil(a, () -> !drawer.isDrawerOpen(nav)));
        assertFalse(a.isFinishing());
    }

    @Test
    public void webPageShowsThePageOfTheKey() throws Exception {
        HostSetup.prepare();
        // A plain activity serves only as the caller of WebActivity.start, so the intent that
        // start builds can be captured.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.start(host, "privacy_policy");
        // Building from the captured intent passes on whatever start put in it, including the key.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebView view = web.findViewById(R.id.webView);
        assertEquals("http://policy.example/privacy/", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // The chrome client is called directly, as a loading WebView would, to check that the
        // title and progress reach the page's views.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Privacy Policy");
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals("Privacy Policy", ((TextView) web.findViewById(R.id.web_title)).getText().toString());
        assertEquals(40, ((ProgressBar) web.findViewById(R.id.web_load_progress)).getProgress());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A mailto link isn't loaded in the view; the page hands it on as an ACTION_VIEW intent.
        client.shouldOverrideUrlLoading(view, "mailto:help@policy.example");
        Intent out = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("mailto:help@policy.example", out.getDataString());
        // An https link stays in the same view and becomes its last loaded URL.
        client.shouldOverrideUrlLoading(view, "https://policy.example/terms/");
        assertEquals("https://policy.example/terms/", shadowOf(view).getLastLoadedUrl());
        web.findViewById(R.id.img_web_back).performClick();
        assertTrue(web.isFinishing());
    }
}
