/*
 * Enumerates the tunnel's lifecycle states, each carrying a fixed flag that isActive returns.
 */
package vpn.heartbeat;

public enum VpnStatus {
    /**
     * Only Connecting and Connected are active.
     */
    Idle(false), Connecting(true), Connected(true), Stopping(false), Stopped(false);

    public final boolean active;

    VpnStatus(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return this.active;
    }
}
