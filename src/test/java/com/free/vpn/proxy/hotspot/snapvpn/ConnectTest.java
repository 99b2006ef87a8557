/*
 * Robolectric tests of connecting from home. setUp starts from an idle engine, no VPN consent step
 * and an empty ad config. openHome saves a protocol, builds MainActivity and records how many
 * backend requests already exist, so lastRequest sees only the later ones. Tests tap the connect
 * widget, wait for the connection result screen, and check the widget's state string, the request
 * to /api/server/conn/, the engine and analytics. Further tests cover error dialogs chosen by the
 * backend's conn_code, protocol switching, the local proxy, ping output parsing and HttpCallback's
 * decoding. tearDown resets conn_code and the protocol and destroys home.
 */
package com.free.vpn.proxy.hotspot.snapvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.util.IndexedTask;
import app.http.HttpCallback;
import app.presenter.MainPresenter;
import app.proxy.codec.CustomBase64;
import app.proxy.codec.ServerCache;
import app.quality.LocalProxyInstance;
import app.quality.PingOutputParser;
import app.quality.QualityChecker;
import app.selector.ServerSelector;
import app.shadowsocks.config.ServerConfig;
import backend.BackendServer;
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.ConnResultEntity;
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.VersionInfoEntity;
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.ConnResultActivity;
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.MainActivity;
import com.free.vpn.proxy.hotspot.snapvpn.ui.widget.ConnectStateNew;
import vpn.heartbeat.VpnStatus;
import vpn.heartbeat.aidl.IOpenVService;

/** Connect and disconnect from home, the result page, engine state sync, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private BackendServer backend;
    /**
     * The index in backend.requests() where the current test's requests begin; openHome sets it.
     */
    private int since;
    /**
     * Kept so that tearDown, and a test that rebuilds home, can take the screen through pause,
     * stop and destroy.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        backend = HostSetup.prepare();
        ServerSelector.updateState(VpnStatus.Idle);
        // A null prepare result means consent is already given, so a connect skips the consent
        // screen.
        ShadowVpnService.setPrepareResult(null);
        ServerCache.getInstance().setAdConfig(""); // no ad config served yet: the connect and disconnect ads do not fill
    }

    @After
    public void tearDown() {
        // conn_code lives in backend data shared across tests; 0 restores the default after a test
        // has set an error code.
        backend.data().addProperty("conn_code", 0);
        ServerCache.getInstance().saveProtocol("");
        if (home != null) home.pause().stop().destroy();
    }

    private MainActivity openHome(String protocol) throws Exception {
        ServerCache.getInstance().saveProtocol(protocol);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // Half a second lets home finish its start-up requests, so since excludes them.
        HostSetup.runUntil(() -> false, 500);
        since = backend.requests().size();
        return home.get();
    }

    private static String state(MainActivity main) {
        // Reads the widget's state field; tests compare it with strings such as connected and
        // stoped.
        return ((ConnectStateNew) main.findViewById(R.id.connect_state_new)).state;
    }

    /** Waits for the next screen that the activity opens and returns its intent. */
    private static Intent nextScreen(Activity from, Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        // Intents for other screens are passed over, and polling goes on until one names the
        // wanted class; otherwise the test fails after 30 seconds with that class's simple name as
        // the message.
        assertTrue(screen.getSimpleName(), HostSetup.runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(screen.getName()), 30_000));
        return next[0];
    }

    private ConnResultActivity tapAndOpenResult(MainActivity main, String status) throws Exception {
        main.findViewById(R.id.connect_state_new).performClick();
        Intent intent = nextScreen(main, ConnResultActivity.class);
        // The result entity travels as a Serializable extra named result, and its status tells a
        // connect from a disconnect.
        assertEquals(status, ((ConnResultEntity) intent.getSerializableExtra("result")).getStatus());
        return Robolectric.buildActivity(ConnResultActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private BackendServer.Request lastRequest(String path) {
        List<BackendServer.Request> all = backend.requests();
        // Walks backwards, so when a path was requested several times since openHome the newest
        // request wins; null if there was none.
        for (int i = all.size() - 1; i >= since; i--) if (all.get(i).path.equals(path)) return all.get(i);
        return null;
    }

    @Test
    public void connectAndDisconnectOverShadowsocksShowTheResultPage() throws Exception {
        // A non-null prepare result makes the tap ask for VPN consent first.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        MainActivity main = openHome("auto");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(main);
        analytics.loggedEvents.clear();
        main.findViewById(R.id.connect_state_new).performClick();
        // The consent intent is captured, and the prepare result is cleared before the RESULT_OK
        // reply is delivered to home.
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        ShadowVpnService.setPrepareResult(null);
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, null);
        Intent intent = nextScreen(main, ConnResultActivity.class);
        assertEquals("connect_success", ((ConnResultEntity) intent.getSerializableExtra("result")).getStatus());
        assertEquals("connected", state(main));
        BackendServer.Request conn = lastRequest("/api/server/conn/");
        // The auto protocol must send mode P here, while tcp sends mode O in the OpenVPN test.
        assertEquals("P", conn.params.get("mode"));
        assertEquals(ServerCache.getInstance().getDeviceId(), conn.deviceId);
        assertTrue("the quality probe went through ss-local", lastRequest("/generate_204") != null);
        // QualityChecker keeps the IP it chose, and it must be one of these four.
        assertTrue(Arrays.asList("127.0.0.2", "127.0.0.3", "127.0.0.4", "127.0.0.5").contains(QualityChecker.INSTANCE.getIp()));
        // The connect_success analytics event must carry the same country that QualityChecker
        // reports.
        assertTrue(analytics.loggedEvents.stream().anyMatch(e -> e.first.equals("connect_success")
                && QualityChecker.INSTANCE.getCountry().equals(e.second.getString("country"))));

        ConnResultActivity result = Robolectric.buildActivity(ConnResultActivity.class, intent).setup().get();
        assertEquals(main.getString(R.string.fastest_servers), text(result, R.id.tv_server_name));
        // The connected time is read after 2 seconds and again after 3 more; the patterns allow
        // some drift, e.g. 00h  00m  02s and then 00h  00m  05s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String first = text(result, R.id.tv_server_connect_time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String later = text(result, R.id.tv_server_connect_time);
        assertTrue(first + " then " + later, first.matches("00h  00m  0[1-2]s") && later.matches("00h  00m  0[3-5]s"));

        // Tapping again while connected disconnects and opens the result page with status
        // disconnect, after which the widget reads stoped.
        result = tapAndOpenResult(main, "disconnect");
        assertEquals("stoped", state(main));
        assertEquals(main.getString(R.string.disconnected), text(result, R.id.tv_connect_result));
        assertTrue(text(result, R.id.tv_server_connect_time).matches("00h  00m  \\d\\ds"));
    }

    @Test
    public void connectOverOpenVpnHandsTheProfileToTheEngine() throws Exception {
        MainActivity main = openHome("tcp");
        tapAndOpenResult(main, "connect_success");
        assertEquals("connected", state(main));
        assertEquals("O", lastRequest("/api/server/conn/").params.get("mode"));
        // The OpenVPN engine's current profile must be one of these three city names, and its
        // server address the IP that QualityChecker chose.
        assertTrue(Arrays.asList("New York", "Dallas", "Frankfurt").contains(((IOpenVService) ServerSelector.engine("open")).getCurrentProfile()));
        assertEquals(QualityChecker.INSTANCE.getIp(), HostSetup.openVpn.serverAddress);
    }

    @Test
    public void homeShowsARunningEngineAndEventBusStopsIt() throws Exception {
        openHome("auto");
        // The engine is connected outside the UI, then home is rebuilt to check that it picks up
        // the running state.
        ServerSelector.reconnect();
        assertTrue(HostSetup.runUntil(() -> ServerSelector.currentStatus() == VpnStatus.Connected, 5_000));
        home.pause().stop().destroy();
        MainActivity main = openHome("auto");
        assertEquals("connected", state(main));
        // Each IndexedTask posted on the default EventBus must move the widget: 4099 to stoped,
        // 4100 to connected, 4101 to stoped again.
        EventBus.getDefault().post(new IndexedTask(4099));
        assertTrue(HostSetup.runUntil(() -> state(main).equals("stoped"), 5_000));
        EventBus.getDefault().post(new IndexedTask(4100));
        assertTrue(HostSetup.runUntil(() -> state(main).equals("connected"), 5_000));
        EventBus.getDefault().post(new IndexedTask(4101));
        assertTrue(HostSetup.runUntil(() -> state(main).equals("stoped"), 5_000));
    }

    @Test
    public void connectErrorsShowTheirDialogs() throws Exception {
        MainActivity main = openHome("auto");
        // Each pair is a backend conn_code and the string the tips dialog must show for it; after
        // each case the widget must read stoped and the dialog is dismissed.
        int[][] cases = {{200002, R.string.china_limit_content}, {100404, R.string.please_connect_again}};
        for (int[] c : cases) {
            backend.data().addProperty("conn_code", c[0]);
            main.findViewById(R.id.connect_state_new).performClick();
            String expected = main.getString(c[1]);
            assertTrue(expected, HostSetup.runUntil(() -> ShadowDialog.getLatestDialog() != null && expected.equals(
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_content)).getText().toString()), 20_000));
            assertEquals("stoped", state(main));
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void protocolChoosesTheEngine() throws Exception {
        MainPresenter presenter = openHome("auto").getPresenter();
        // Forced switches: udp and tcp turn auto-select off, while ss and auto turn it on.
        String[][] cases = {{"udp", "false"}, {"ss", "true"}, {"tcp", "false"}, {"auto", "true"}};
        for (String[] c : cases) {
            presenter.switchProtocol(c[0], true);
            assertEquals(c[0], Boolean.parseBoolean(c[1]), ServerSelector.isAutoSelect());
        }
        // unforced: an SS choice applies only from OpenVPN mode, a tcp/udp choice only from SS mode
        presenter.switchProtocol("ss", false);
        assertTrue(ServerSelector.isAutoSelect());
        // From SS mode the unforced udp does apply and turns auto-select off, and the unforced
        // auto then turns it back on.
        presenter.switchProtocol("udp", false);
        assertFalse(ServerSelector.isAutoSelect());
        presenter.switchProtocol("auto", false);
        assertTrue(ServerSelector.isAutoSelect());
    }

    @Test
    public void localProxyReportsFailureAndStopCancelsTheStart() throws Exception {
        List<Boolean> got = new CopyOnWriteArrayList<>();
        // The callbacks are Kotlin functions returning Unit, so the Java lambdas return
        // kotlin.Unit.INSTANCE.
        new LocalProxyInstance().start(new ArrayList<>(), ok -> { got.add(ok); return kotlin.Unit.INSTANCE; });
        assertTrue("an empty profile list reports false", HostSetup.runUntil(() -> got.equals(Arrays.asList(false)), 5_000));
        got.clear();
        LocalProxyInstance proxy = new LocalProxyInstance();
        // Calling stop right after start must keep a true report from ever arriving; the
        // 1.5-second wait gives a late report time to show up.
        proxy.start(Arrays.asList(new ServerConfig()), ok -> { got.add(ok); return kotlin.Unit.INSTANCE; });
        proxy.stop();
        HostSetup.runUntil(() -> false, 1_500);
        assertFalse("a start stopped at once never reports success", got.contains(true));
    }

    @Test
    public void pingOutputParsing() {
        List<Integer> got = new ArrayList<>();
        // The parser must report 23 for this output, whose rtt average is 23.456 ms. Output with
        // no replies reports nothing, so got holds a single value.
        String out = "64 bytes from 127.0.0.2: icmp_seq=1 ttl=64 time=23.4 ms\n"
                + "rtt min/avg/max/mdev = 12.345/23.456/34.567/1.234 ms\n";
        new PingOutputParser(new ByteArrayInputStream(out.getBytes())).readAverage(v -> { got.add(v); return kotlin.Unit.INSTANCE; });
        new PingOutputParser(new ByteArrayInputStream("1 packets transmitted, 0 received\n".getBytes())).readAverage(v -> { got.add(v); return kotlin.Unit.INSTANCE; });
        assertEquals(Arrays.asList(23), got);
    }

    @Test
    public void httpCallbackDecodesAndReportsErrorCodes() {
        List<String> got = new ArrayList<>();
        HttpCallback<VersionInfoEntity> callback = new HttpCallback<VersionInfoEntity>() {
            @Override public void onSuccess(VersionInfoEntity data) { got.add("way " + data.getUpdateWay()); }
            @Override public void onResponseError(int code, String msg) { got.add(code + " " + msg); }
        };
        // Each answer is encoded with CustomBase64 before onNext, as a served response would be.
        // The expected list gives the outcomes in order, from the decoded entity to the code and
        // message of each error case.
        String[] answers = {"{\"ccc\":0,\"body\":{\"way\":3}}", "{\"ccc\":200002,\"msg\":\"limit\"}", "{\"ccc\":0}", "oops"};
        for (String a : answers) callback.onNext(CustomBase64.INSTANCE.encodeCustom(a));
        callback.onNext("");
        assertEquals(Arrays.asList("way 3", "200002 limit", "2 The body is Null", "3 Error Json Format", "1 Null response",
                "1 Null response"), got);
    }
}
