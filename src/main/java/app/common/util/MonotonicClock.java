/*
 * Gives whole seconds from System.nanoTime by integer division, e.g. 2,700,000,000 ns gives 2;
 * now() returns the same value.
 */
package app.common.util;

public final class MonotonicClock {

    public static final long currentUptimeSeconds() {
        return (System.nanoTime() / 1000000000L);
    }

    public static long now() { return currentUptimeSeconds(); }
}
