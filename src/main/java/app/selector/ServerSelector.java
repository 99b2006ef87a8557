package app.selector;

import android.content.Context;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.quality.QualityChecker;
import kotlin.reflect.KClass;
import vpn.heartbeat.VpnStatus;
import vpn.heartbeat.aidl.IOpenVService;
import vpn.heartbeat.aidl.IVpnStateService;

/**
 * VPN state and control: the engine in use ("ss" = shadowsocks when SS mode is on, else "open" =
 * OpenVPN), the state reported by the engines (through VpnConnector) and by the screens, and
 * start/stop sent to the bound engine service.
 */
public final class ServerSelector {
    public static final ServerSelector INSTANCE = new ServerSelector();
    public static final ServerSelector instance = INSTANCE;
    public static final Option option = new Option();

    private static final Map<String, IInterface> engines = new ConcurrentHashMap<>();
    private static volatile boolean ssMode;
    private static volatile VpnStatus status = VpnStatus.Idle;
    private static volatile String runningMode;

    // The app context and the screen the VPN belongs to: the bound engines need neither.
    public static void setup(Context ctx, KClass<?> activity) {
    }

    public static boolean isAutoSelect() {
        return ssMode;
    }

    public static void setSsMode(boolean enabled) {
        ssMode = enabled;
    }

    // Mode "P" (shadowsocks engine) vs "O" (OpenVPN) in server requests.
    public static boolean isPremiumMode() {
        return ssMode;
    }

    public static VpnStatus currentStatus() {
        return status;
    }

    public static void updateState(VpnStatus state) {
        if (state != null) status = state;
    }

    public static boolean isRunning() {
        return status.isActive();
    }

    public static boolean isConnected() {
        return status == VpnStatus.Connected;
    }

    public static boolean isBusy() {
        return status == VpnStatus.Connecting || status == VpnStatus.Stopping;
    }

    public static boolean isLocked() {
        return isBusy();
    }

    // A protocol change while connected needs a reconnect.
    public static boolean needsProtocolDialog() {
        return isConnected();
    }

    public static String getSelectedServer() {
        return QualityChecker.INSTANCE.getIp();
    }

    // Called by VpnConnector when an engine service is bound (null when it went away).
    static void attach(String mode, IInterface engine) {
        if (engine == null) engines.remove(mode);
        else engines.put(mode, engine);
    }

    public static IInterface engine(String mode) {
        return engines.get(mode);
    }

    // Starts (or restarts) the tunnel on the engine of the current mode.
    public static void reconnect() {
        String mode = ssMode ? "ss" : "open";
        runningMode = mode;
        send(mode, true);
    }

    public static void stop() {
        send(runningMode != null ? runningMode : (ssMode ? "ss" : "open"), false);
    }

    public static void disconnect() {
        stop();
    }

    private static void send(String mode, boolean start) {
        IInterface engine = engines.get(mode);
        try {
            if (engine instanceof IVpnStateService) {
                if (start) ((IVpnStateService) engine).startVpn();
                else ((IVpnStateService) engine).stopVpn();
            } else if (engine instanceof IOpenVService) {
                if (start) ((IOpenVService) engine).startVpn();
                else ((IOpenVService) engine).stopVpn();
            }
        } catch (RemoteException e) {
            status = VpnStatus.Idle;
        }
    }

    // The SS stage of the quality check runs while SS mode is on.
    public static final class Option {
        public boolean isEnabled() {
            return ssMode;
        }
    }
}
