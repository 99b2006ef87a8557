/*
 * Checks the per-app proxy screen against apps installed in the package manager. setUp installs
 * three packages, and only the two that get a launcher activity should be listed. Unticking an app
 * and saving writes its package name to the "un_proxy_apps" key of the "select_proxy_apps" MMKV
 * store, and a second screen opened on the same intent reads it back. The second test covers the
 * tick-all toggle and saving while connected, where a reminder dialog must be answered before the
 * screen finishes.
 */
package com.free.vpn.proxy.hotspot.snapvpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.MainActivity;
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.ProxySelectActivity;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import app.selector.ServerSelector;
import vpn.heartbeat.VpnStatus;

/** Per-app proxy: the drawer's tv_select_proxy, launchable apps as a device has them. */
@RunWith(RobolectricTestRunner.class)
public class ProxySelectTest {
    @Before
    public void setUp() throws Exception {
        // Resets the connection state, because storeRulesAndSaveWhileConnected sets it to
        // Connected, which changes what save does.
        ServerSelector.updateState(VpnStatus.Idle);
        HostSetup.prepare();
        install("com.example.browser", "Browser", true);
        install("com.example.mail", "Mail", true);
        // Not launchable, so it is installed but must not show up in the rows.
        install("com.example.service", "Service", false);
    }

    /**
     * A package counts as launchable only when it has an activity with a MAIN and LAUNCHER filter,
     * the same filter a launcher query matches.
     */
    private static void install(String pkg, String label, boolean launchable) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        if (!launchable) return;
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    private static ProxySelectActivity open(Intent intent) throws Exception {
        ProxySelectActivity screen = Robolectric.buildActivity(ProxySelectActivity.class, intent).setup().get();
        // The adapter fills after setup while the looper and worker threads run, so this waits up
        // to 10 s for the first item.
        assertTrue(HostSetup.runUntil(() -> screen.adapter.getItemCount() > 0, 10_000));
        return screen;
    }

    /** "name:ticked" for each row the screen shows. */
    private static List<String> rows(ProxySelectActivity screen) {
        // Reads only the row views the RecyclerView has attached, which covers both rows here.
        RecyclerView list = screen.findViewById(R.id.recycler_content);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView tick = list.getChildAt(i).findViewById(R.id.img_select);
            // A row counts as ticked only when its image was made from icon_selected; any other
            // drawable counts as false.
            boolean on = shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.icon_selected;
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_app_name)).getText() + ":" + on);
        }
        return out;
    }

    @Test
    public void untickedAppIsSavedAndShownUntickedNextTime() throws Exception {
        // Home is built only to click tv_select_proxy and capture the intent it starts.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.tv_select_proxy).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The same intent is reused at the end to open a fresh screen that must load the saved
        // choice.
        ProxySelectActivity screen = open(next);
        assertEquals(List.of("Browser:true", "Mail:true"), rows(screen));

        RecyclerView list = screen.findViewById(R.id.recycler_content);
        // Index 1 is Mail, given the Browser, Mail order asserted above.
        list.getChildAt(1).findViewById(R.id.img_select).performClick();
        screen.findViewById(R.id.btn_save).performClick();
        assertTrue(screen.isFinishing());
        // Only the unticked package name is stored, here "com.example.mail".
        assertEquals("com.example.mail", MMKV.mmkvWithID("select_proxy_apps").decodeString("un_proxy_apps"));

        assertEquals(List.of("Browser:true", "Mail:false"), rows(open(next)));
    }

    @Test
    public void storeRulesAndSaveWhileConnected() throws Exception {
        ProxySelectActivity screen = open(new Intent());
        // With every app ticked, the toggle unticks them all; the 300 ms idle lets the rows redraw
        // before they are read.
        screen.findViewById(R.id.img_proxy_all).performClick();
        HostSetup.runUntil(() -> false, 300);
        assertEquals(List.of("Browser:false", "Mail:false"), rows(screen));
        // The second click ticks all again, so nothing is left to store as unproxied.
        screen.findViewById(R.id.img_proxy_all).performClick();
        // Connected makes save show a reminder instead of finishing at once.
        ServerSelector.updateState(VpnStatus.Connected);
        screen.findViewById(R.id.btn_save).performClick();
        MMKV store = MMKV.mmkvWithID("select_proxy_apps");
        // An empty string, not a missing value, marks that no app is excluded.
        assertEquals("all ticked stores nothing", "", store.decodeString("un_proxy_apps"));
        Dialog remind = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.proxy_when_connected_remind),
                ((TextView) remind.findViewById(R.id.tv_tips_content)).getText().toString());
        assertFalse(screen.isFinishing());
        // Only the reminder's OK finishes the screen, as the isFinishing checks on either side
        // show.
        remind.findViewById(R.id.tv_tips_ok).performClick();
        assertTrue(screen.isFinishing());

        // Seeds a value first, so the check shows that the model clears it, not just that it was
        // never set.
        store.encode("un_proxy_apps", "com.example.mail");
        screen.proxyAppModel.updateUnProxyApps(new ArrayList<>());
        assertEquals("an empty list clears it", "", store.decodeString("un_proxy_apps"));
    }
}
