package vpn.heartbeat.aidl;

/**
 * Traffic counters an engine hands on with the elapsed seconds (VpnEventListener.reportStats).
 */
public final class TrafficStats {
}
