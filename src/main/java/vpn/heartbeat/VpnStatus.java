package vpn.heartbeat;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum VpnStatus {
    /**
     * Only Connecting and Connected are active. The others use the default-argument constructor
     * and so get false.
     */
    Idle(false, 1, null), Connecting(true), Connected(true), Stopping(false, 1, null), Stopped(false, 1, null);

    public final boolean active;

    VpnStatus(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return this.active;
    }

    // Default-argument form: when bit 0 of i is set, active takes its default value false.
    VpnStatus(boolean active, int i, DefaultConstructorMarker marker) {
        this((i & 0x1) != 0 ? false : active);
    }
}
