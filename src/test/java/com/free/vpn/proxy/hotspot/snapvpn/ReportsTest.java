/*
 * Robolectric tests of what the app sends to the local BackendServer: the install report, the
 * device log, the ping and online reports, and how calls move between the backend's domains when
 * one stops answering. setUp fixes the install time and the IP country and prepares the backend
 * through HostSetup. Each test counts the requests already logged before it acts, and awaitEvent
 * or awaitCall then search only the requests that came after. tearDown brings both domains back up
 * and clears the saved protocol and country, because ServerCache is a shared singleton that would
 * otherwise carry them into the next test.
 */
package com.free.vpn.proxy.hotspot.snapvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.http.HttpQualityInspector;
import app.http.ServerConfig;
import app.proxy.codec.ServerCache;
import app.quality.QualityChecker;
import app.selector.ServerSelector;
import backend.BackendServer;
import com.free.vpn.proxy.hotspot.snapvpn.base.App;
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.Server;
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.MainActivity;
import kotlin.Unit;

/** Reports to the backend and domain fail-over, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Install time in milliseconds, which the install report should send in seconds:
     * 1_700_000_000_000 / 1000 = 1_700_000_000.
     */
    private static final long INSTALLED_MS = 1_700_000_000_000L;
    private BackendServer backend;
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the first install time through the Robolectric package-manager shadow so that
        // ins_ts can be checked against a known value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = INSTALLED_MS;
        // awaitEvent expects this country in the params of every event request.
        ServerCache.getInstance().setIpCountry("DE");
        backend = HostSetup.prepare();
    }

    @After
    public void tearDown() {
        backend.setDown("backend.test", false);
        backend.setDown("backup.test", false);
        ServerCache.getInstance().saveProtocol("");
        ServerCache.getInstance().setIpCountry("");
        if (home != null) home.pause().stop().destroy();
    }

    /**
     * Events are posted as a JSON array; only the first element is read.
     */
    private static JsonObject body(BackendServer.Request r) {
        return JsonParser.parseString(r.body).getAsJsonArray().get(0).getAsJsonObject();
    }

    /** Waits for an event, posted after the first {@code since} requests, that carries the field. */
    private BackendServer.Request awaitEvent(int since, String field) throws Exception {
        BackendServer.Request[] found = new BackendServer.Request[1];
        // Assigning inside the predicate keeps the matching request, and the comparison with null
        // is always true, so it does not change which request matches; a one-slot array is used
        // because a lambda cannot assign a local variable.
        assertTrue(field, HostSetup.runUntil(() -> backend.requests().subList(since, backend.requests().size()).stream()
                .anyMatch(r -> r.path.equals("/events/") && body(r).has(field) && (found[0] = r) != null), 10_000));
        assertEquals("DE", found[0].params.get("country"));
        return found[0];
    }

    /**
     * Reports whether a call to the given path reached the given host within 10 s, without failing
     * the test itself.
     */
    private boolean awaitCall(int since, String path, String host) throws Exception {
        return HostSetup.runUntil(() -> backend.requests().subList(since, backend.requests().size()).stream()
                .anyMatch(r -> r.path.equals(path) && r.host.equals(host)), 10_000);
    }

    @Test
    public void installReportAndDeviceLogReachTheBackend() throws Exception {
        int since = backend.requests().size();
        ((App) RuntimeEnvironment.getApplication()).checkInstallReferrer();
        JsonObject install = body(awaitEvent(since, "ins_ts"));
        assertEquals("referrer", install.getAsJsonArray("evt").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(INSTALLED_MS / 1000, install.get("ins_ts").getAsLong());
        // The three timestamps are added so one assertion checks that together they come to 0 in
        // this run.
        assertEquals(0, install.get("ins_sv_ts").getAsLong() + install.get("ref_clk_ts").getAsLong() + install.get("ref_clk_sv_ts").getAsLong());
        assertEquals(0, install.get("vip").getAsInt());

        since = backend.requests().size();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        JsonObject log = body(awaitEvent(since, "ua"));
        assertEquals("free", log.get("level").getAsString());
        assertTrue(log.get("ua").getAsString(), !log.get("ua").getAsString().isEmpty());
        // 36 characters of hex digits and dashes, the length and alphabet of a UUID string.
        assertTrue(log.get("adId").getAsString().matches("[0-9a-f-]{36}"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), log.get("pkg").getAsString());
    }

    @Test
    public void pingReportIsSortedByLatencyAndOnlineReportFollows() throws Exception {
        // Free and VIP JSON, protocol "udp" and SS mode off put the checker in the state whose
        // report fields (evt1, evt2, mo) are asserted below.
        ServerCache.getInstance().setFreeJson("{\"free\":100,\"vip\":100}");
        ServerCache.getInstance().setVipJson("{\"free\":100,\"vip\":100}");
        ServerCache.getInstance().saveProtocol("udp");
        ServerSelector.setSsMode(false);
        int since = backend.requests().size();
        List<Boolean> answer = new ArrayList<>();
        QualityChecker.INSTANCE.checkQuality(Arrays.asList(new Server("A", "US", "", "m", "ss", 1, "p", "u"),
                new Server("B", "US", "127.0.0.2", "m", "ss", 1, "p", "u")), null, (ok, direct, fastestAnswered) -> {
            answer.addAll(Arrays.asList(ok, direct, fastestAnswered));
            return Unit.INSTANCE;
        });
        assertTrue(HostSetup.runUntil(() -> !answer.isEmpty(), 10_000));
        assertEquals(Arrays.asList(true, true, true), answer);
        JsonObject ping = body(awaitEvent(since, "details"));
        assertEquals("delay icmp", ping.get("evt1").getAsString() + " " + ping.get("evt2").getAsString());
        // B comes first, and A, which got no reply, sits last under its empty IP with
        // Integer.MAX_VALUE as its latency.
        assertEquals("[127.0.0.2, ]", ping.getAsJsonObject("details").keySet().toString());
        assertEquals(Integer.MAX_VALUE, ping.getAsJsonObject("details").get("").getAsInt());

        // The online report carries the given count as st, and the checker's current IP as ss.
        QualityChecker.INSTANCE.reportCount(4);
        JsonObject sum = body(awaitEvent(since, "sum")).getAsJsonObject("sum");
        assertEquals(4, sum.get("st").getAsInt());
        assertEquals("ou", sum.get("mo").getAsString());
        assertEquals(QualityChecker.INSTANCE.getIp(), sum.get("ss").getAsString());
    }

    @Test
    public void failedCallsMoveToTheDomainThatAnswers() throws Exception {
        List<String> domains = backend.domains();
        backend.setDown("backend.test", true);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // With the first domain down, start-up should switch the domain in use to the second one.
        assertTrue(HostSetup.runUntil(() -> ServerConfig.getInstance().getUsingDomain().equals(domains.get(1)), 10_000));
        int since = backend.requests().size();
        home.get().findViewById(R.id.tv_upgrade).performClick();
        assertTrue(awaitCall(since, "/api/setting/ver/", "backup.test"));

        // The roles are now reversed: a failing call on backup.test should bring the client back
        // to the first domain.
        backend.setDown("backend.test", false);
        backend.setDown("backup.test", true);
        home.get().findViewById(R.id.tv_upgrade).performClick();
        assertTrue(HostSetup.runUntil(() -> ServerConfig.getInstance().getUsingDomain().equals(domains.get(0)), 10_000));
        since = backend.requests().size();
        home.get().findViewById(R.id.tv_upgrade).performClick();
        assertTrue(awaitCall(since, "/api/setting/ver/", "backend.test"));
    }

    @Test
    public void inspectorKeepsTheDomainWhenNoneAnswers() throws Exception {
        backend.setDown("backend.test", true);
        backend.setDown("backup.test", true);
        int since = backend.requests().size();
        HttpQualityInspector.INSTANCE.inspect();
        assertTrue(awaitCall(since, "/working/", "backend.test") && awaitCall(since, "/working/", "backup.test"));
        // A condition that is never true just runs the looper for 1 s, so any late switch would
        // have time to happen before the check.
        HostSetup.runUntil(() -> false, 1_000);
        // When neither domain answers, the domain in use stays the first one.
        assertEquals(backend.domains().get(0), ServerConfig.getInstance().getUsingDomain());
    }
}
