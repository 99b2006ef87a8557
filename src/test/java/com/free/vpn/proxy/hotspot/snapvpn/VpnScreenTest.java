/*
 * Robolectric tests of the VPN connect screen and the server list, reached from the entry_vpn
 * button on home. Each test starts from the Idle state and a prepared backend, with VPN consent
 * already granted. They drive the screens by clicking views and then poll the button text, the
 * saved protocol in ServerCache, the auto-select flag of ServerSelector and the backend's request
 * log. A protocol tab asks for confirmation only while connected, and is ignored while a
 * connection is starting. The latency test feeds ping output straight into the presenter's queue,
 * to check the rounding, the VIP scaling and the mark for servers that were not measured.
 */
package com.free.vpn.proxy.hotspot.snapvpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.vpn.proxy.hotspot.snapvpn.http.entity.CityServerEntity;
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.MainActivity;
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.PurchaseActivity;
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.ServerListActivity;
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.VpnActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Queue;

import app.common.util.CountryFlags;
import app.presenter.ServerListPresenter;
import app.proxy.codec.ServerCache;
import app.quality.PingOutputParser;
import app.quality.PingResult;
import kotlin.Unit;
import app.selector.ServerSelector;
import backend.BackendServer;
import vpn.heartbeat.VpnStatus;

/** The connect screen and the server list, from home's entry_vpn. */
@RunWith(RobolectricTestRunner.class)
public class VpnScreenTest {
    /**
     * Records every request, so choiceOf can check which city was sent.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // ServerSelector is static, so a state left over from an earlier test would lock or change
        // the screen.
        ServerSelector.updateState(VpnStatus.Idle);
        backend = HostSetup.prepare();
        ShadowVpnService.setPrepareResult(null); // the user gave VPN consent before
    }

    /**
     * Checks that entry_vpn starts the VPN screen, then builds that screen from the same intent.
     */
    private VpnActivity openVpnScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.entry_vpn).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(VpnActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VpnActivity.class, next).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private boolean choiceOf(int cityId) {
        // The city id is compared as a string with the cid query parameter of any choice call made
        // so far.
        return backend.requests().stream().anyMatch(r -> r.path.equals("/api/server/choice/") && ("" + cityId).equals(r.params.get("cid")));
    }

    @Test
    public void connectScreenConnectsSavedServerAndSwitchesProtocol() throws Exception {
        // A saved server makes the screen show its country code and city instead of the
        // fastest-server label.
        ServerCache.getInstance().saveServer(new CityServerEntity(false, false, "Frankfurt", 201, "Germany", "DE", 5000, null));
        VpnActivity vpn = openVpnScreen();
        assertEquals("DE Frankfurt", text(vpn, R.id.tv_server_name));
        assertEquals(View.VISIBLE, vpn.findViewById(R.id.img_vip_label).getVisibility());

        vpn.findViewById(R.id.btn_connect).performClick();
        assertEquals(vpn.getString(R.string.connecting), text(vpn, R.id.btn_connect));
        String disconnect = vpn.getString(R.string.disconnect), connect = vpn.getString(R.string.connect);
        // Connecting is asynchronous; the button reading disconnect marks a finished connection.
        assertTrue(HostSetup.runUntil(() -> disconnect.equals(text(vpn, R.id.btn_connect)), 30_000));
        assertTrue("the chosen city goes to api/server/choice/", choiceOf(201));
        assertTrue(ServerSelector.isConnected());

        // A protocol tab while connected asks first; its confirm disconnects and then applies the protocol.
        vpn.findViewById(R.id.mode_tcp).performClick();
        // Until the dialog is confirmed, the saved protocol stays "auto".
        assertEquals("auto", ServerCache.getInstance().savedProtocol());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_confirm).performClick();
        assertEquals(vpn.getString(R.string.disconnecting), text(vpn, R.id.btn_connect));
        assertTrue(HostSetup.runUntil(() -> connect.equals(text(vpn, R.id.btn_connect)), 30_000));
        // Runs the looper 500 ms more so the protocol is applied after the disconnect completes.
        HostSetup.runUntil(() -> false, 500);
        assertEquals("tcp", ServerCache.getInstance().savedProtocol());
        // Choosing tcp turns auto-select off, and ss below turns it on again.
        assertFalse("tcp runs the OpenVPN engine", ServerSelector.isAutoSelect());

        vpn.findViewById(R.id.mode_ss).performClick();
        assertEquals("ss", ServerCache.getInstance().savedProtocol());
        assertTrue(ServerSelector.isAutoSelect());
    }

    @Test
    public void serverListReturnsFreeCityAndGatesVipCity() throws Exception {
        VpnActivity vpn = openVpnScreen();
        // With no saved server, the screen shows the fastest-servers label.
        assertEquals(vpn.getString(R.string.fastest_servers), text(vpn, R.id.tv_server_name));
        vpn.findViewById(R.id.btn_server).performClick();
        ShadowActivity.IntentForResult open = shadowOf(vpn).getNextStartedActivityForResult();
        // The list is opened for a result under SELECT_SERVER, which is why its reply is passed
        // back by hand below.
        assertEquals(VpnActivity.SELECT_SERVER, open.requestCode);
        ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class, open.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.list_city_servers);
        // The backend list should give five cities, one of them Dallas in the US.
        assertTrue(HostSetup.runUntil(() -> list.servers.size() == 5 && HostSetup.texts(list).contains("US Dallas"), 20_000));
        assertTrue("loopback answers the real ping at once", HostSetup.texts(list).contains("0ms"));
        // Flag lookup takes a lower-case country code.
        assertEquals(R.mipmap.flag_uruguay, CountryFlags.getFlagResourceByCode("uy"));

        // a VIP city for a user without VIP opens the purchase page
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        HostSetup.runUntil(() -> false, 200);
        // The list stays open and the purchase page starts instead.
        assertEquals(PurchaseActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertFalse(list.isFinishing());

        // Row 1 is a free city, so tapping it finishes the list with a result.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        HostSetup.runUntil(() -> false, 200);
        assertTrue(list.isFinishing());
        // The result is passed back to the VPN screen by hand, which then connects to the chosen
        // city at once.
        shadowOf(vpn).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("US Dallas", text(vpn, R.id.tv_server_name));
        assertEquals("Dallas", ServerCache.getInstance().lastServer().getCityName());
        assertEquals(vpn.getString(R.string.connecting), text(vpn, R.id.btn_connect));
        String disconnect = vpn.getString(R.string.disconnect);
        assertTrue(HostSetup.runUntil(() -> disconnect.equals(text(vpn, R.id.btn_connect)), 30_000));
        // 102 is the id sent for Dallas.
        assertTrue(choiceOf(102));
    }

    @Test
    public void protocolDialogOnlyWhileConnectedAndTabsLockedWhileBusy() {
        // Built without an intent, so no server and no connection are involved.
        VpnActivity vpn = Robolectric.buildActivity(VpnActivity.class).setup().get();
        // While connecting, a protocol tab does nothing and no dialog appears.
        vpn.setState(VpnStatus.Connecting);
        vpn.findViewById(R.id.mode_udp).performClick();
        vpn.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse("back is ignored while locked", vpn.isFinishing());
        vpn.setState(VpnStatus.Connected);
        vpn.findViewById(R.id.mode_udp).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.tv_btn_cancel).performClick();
        // Stopping closes the open dialog.
        vpn.setState(VpnStatus.Stopped);
        assertFalse(ask.isShowing());
        assertEquals("auto", ServerCache.getInstance().savedProtocol());
        // When not connected, a tab applies its protocol at once, with no dialog.
        vpn.findViewById(R.id.mode_udp).performClick();
        assertEquals("udp", ServerCache.getInstance().savedProtocol());
        assertFalse(ServerSelector.isAutoSelect());
    }

    @Test
    public void latencyKeepsIntegerMsScalesVipAndMarksUnmeasured() throws Exception {
        ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        assertTrue(HostSetup.runUntil(() -> HostSetup.texts(list).contains("US Dallas"), 20_000));
        // Lets the first ping round finish; all speeds are then set to 5000 so any change seen
        // comes from the pings fed below.
        HostSetup.runUntil(() -> false, 1_500);
        for (CityServerEntity city : list.servers) city.setSpeedMs(5000);
        ServerListPresenter presenter = list.getPresenter();
        // a new round in which ping printed these averages for New York's two addresses and Tokyo's (VIP) one
        presenter.runSpeedTest(Collections.emptyList(), () -> Unit.INSTANCE);
        // The presenter's private queue of ping results is taken by reflection, so the test can
        // offer results without running ping.
        Queue<PingResult> queue = ReflectionHelpers.getField(presenter, "speedQueue");
        ping(queue, "127.0.0.2", "199.900");
        ping(queue, "127.0.0.3", "150.999");
        ping(queue, "127.0.0.6", "199.900");
        // City 1 got no ping in this round and shows 3000, displayed as ">1000ms".
        assertTrue(HostSetup.runUntil(() -> list.servers.get(1).getSpeedMs() == 3000, 5_000));
        // New York has two addresses; the lower average, 150.999, becomes 150, so the fraction is
        // dropped, not rounded.
        assertEquals(150, list.servers.get(0).getSpeedMs());
        // Tokyo's 199.900 is kept as 199 and then scaled down to 159 because the city is VIP.
        assertEquals(159, list.servers.get(3).getSpeedMs());
        assertEquals(">1000ms", list.servers.get(1).speedText());
    }

    private static void ping(Queue<PingResult> queue, String ip, String avg) {
        // A summary line in ping's rtt min/avg/max/mdev format, with the wanted average in second
        // place.
        String out = "rtt min/avg/max/mdev = 1.000/" + avg + "/300.000/0.500 ms\n";
        PingResult result = new PingResult(ip, null, null);
        // The result is put on the queue only when the parser calls back with an average.
        new PingOutputParser(new ByteArrayInputStream(out.getBytes())).readAverage(ms -> {
            result.recordPing(ms);
            queue.offer(result);
            return Unit.INSTANCE;
        });
    }

    @Test
    public void serverListNetworkErrorClosesTheScreen() throws Exception {
        String[] domains = {"backend.test", "backup.test"};
        // With both domains down, the server list cannot load and shows the network-error tips
        // dialog, whose OK button closes the list.
        for (String d : domains) backend.setDown(d, true);
        try {
            ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
            assertTrue(HostSetup.runUntil(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_ok) != null, 20_000));
            Dialog tips = ShadowDialog.getLatestDialog();
            assertEquals(list.getString(R.string.network_error), ((TextView) tips.findViewById(R.id.tv_tips_title)).getText().toString());
            tips.findViewById(R.id.tv_tips_ok).performClick();
            assertTrue(list.isFinishing());
        } finally {
            // Both domains come back up even when an assertion fails.
            for (String d : domains) backend.setDown(d, false);
        }
    }
}
