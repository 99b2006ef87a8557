// Stand-in for the VPN engines' state machine (the engines are a device-level program): shared by OpenVService and SsVpnService.
package vpn.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import vpn.heartbeat.VpnStatus;
import vpn.heartbeat.aidl.IOpenVServiceCallback;

/**
 * Start goes Connecting then Connected, stop goes Stopping then Stopped, each step posted on the main
 * looper and told to every registered callback as onEvent(VpnStatus ordinal, VpnStatus name, null).
 */
final class EngineState {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final RemoteCallbackList<IOpenVServiceCallback> callbacks = new RemoteCallbackList<>();
    private volatile VpnStatus state = VpnStatus.Idle;

    int getState() {
        return state.ordinal();
    }

    void register(IOpenVServiceCallback cb) {
        if (cb != null) callbacks.register(cb);
    }

    void unregister(IOpenVServiceCallback cb) {
        callbacks.unregister(cb);
    }

    void start() {
        main.post(() -> {
            report(VpnStatus.Connecting);
            main.post(() -> report(VpnStatus.Connected));
        });
    }

    void stop() {
        main.post(() -> {
            report(VpnStatus.Stopping);
            main.post(() -> report(VpnStatus.Stopped));
        });
    }

    private void report(VpnStatus s) {
        state = s;
        for (int i = callbacks.beginBroadcast() - 1; i >= 0; i--) {
            try {
                callbacks.getBroadcastItem(i).onEvent(s.ordinal(), s.name(), null);
            } catch (RemoteException e) {
                // the app's process is gone; RemoteCallbackList drops it
            }
        }
        callbacks.finishBroadcast();
    }
}
