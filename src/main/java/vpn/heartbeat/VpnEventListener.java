/*
 * Callbacks a VPN client receives as the tunnel moves through its lifecycle, plus traffic reports
 * and the bound service.
 */
package vpn.heartbeat;

import android.os.IInterface;

import vpn.heartbeat.aidl.TrafficStats;

public interface VpnEventListener {
    void onConnecting();

    void onConnected();

    void onStateChanged(VpnStatus status, String reason, String rawStatus);

    void onTraffic(long elapsedSec);

    void reportStats(long elapsedSec, TrafficStats stats);

    void onStopping();

    void onServiceBound(IInterface service);

    void onStopped();

    // Default bodies for the optional callbacks.
    final class ListenerDefaults {
        /**
         * Implementations can delegate here to accept and ignore the optional traffic and stats
         * callbacks.
         */
        public static void onTraffic(VpnEventListener listener, long elapsedSec) {
        }

        public static void reportStats(VpnEventListener listener, long elapsedSec, TrafficStats stats) {
        }
    }
}
