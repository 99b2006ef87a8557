package app.shadowsocks.bg;

import java.io.BufferedReader;
import java.io.FileReader;

public final class FastOpen {
    // TCP fast open is on for outgoing connections when bit 1 of the kernel setting is set.
    public static boolean enabled() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/sys/net/ipv4/tcp_fastopen"))) {
            return (Integer.parseInt(reader.readLine().trim()) & 1) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
