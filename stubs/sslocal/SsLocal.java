// Stand-in for the native ss-local program (libss-local.so): a SOCKS5 proxy on -b ADDR -l PORT that relays CONNECT requests.
package sslocal;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Takes ss-local's arguments (-b bind address, -l local port, -t timeout seconds; -c, --acl, -D, --fast-open
 * are accepted and not needed here) and serves SOCKS5 without authentication: CONNECT to an IPv4, IPv6 or
 * domain address, then bytes both ways. {@link #install(File)} writes the launcher script libss-local.so.
 */
public final class SsLocal {

    public static void main(String[] args) throws IOException {
        String bind = "127.0.0.1";
        int port = 1080;
        int timeout = 600;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("-b")) bind = args[++i];
            else if (args[i].equals("-l")) port = Integer.parseInt(args[++i]);
            else if (args[i].equals("-t")) timeout = Integer.parseInt(args[++i]);
        }
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(bind), port));
        final int timeoutMs = timeout * 1000;
        // like a child of the app's process, end with it
        ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().thenRun(() -> System.exit(0)));
        while (true) {
            Socket client = server.accept();
            new Thread(() -> serve(client, timeoutMs), "ss-local").start();
        }
    }

    private static void serve(Socket client, int timeoutMs) {
        try (Socket c = client) {
            c.setSoTimeout(timeoutMs);
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            if (in.readUnsignedByte() != 5) return;
            in.readFully(new byte[in.readUnsignedByte()]);
            out.write(new byte[]{5, 0});
            if (in.readUnsignedByte() != 5) return;
            int cmd = in.readUnsignedByte();
            in.readUnsignedByte();
            int atyp = in.readUnsignedByte();
            String host;
            if (atyp == 1 || atyp == 4) {
                byte[] a = new byte[atyp == 1 ? 4 : 16];
                in.readFully(a);
                host = InetAddress.getByAddress(a).getHostAddress();
            } else if (atyp == 3) {
                byte[] a = new byte[in.readUnsignedByte()];
                in.readFully(a);
                host = new String(a, StandardCharsets.US_ASCII);
            } else {
                reply(out, 8);
                return;
            }
            int port = in.readUnsignedShort();
            if (cmd != 1) {
                reply(out, 7);
                return;
            }
            Socket remote = new Socket();
            try {
                remote.connect(new InetSocketAddress(host, port), 10000);
            } catch (IOException e) {
                reply(out, 5);
                remote.close();
                return;
            }
            try (Socket r = remote) {
                r.setSoTimeout(timeoutMs);
                reply(out, 0);
                Thread up = new Thread(() -> pipe(in, r), "ss-local-up");
                up.start();
                pipe(r.getInputStream(), c);
                up.join();
            }
        } catch (Exception ignore) {
            // the client or the remote closed
        }
    }

    private static void reply(OutputStream out, int status) throws IOException {
        out.write(new byte[]{5, (byte) status, 0, 1, 0, 0, 0, 0, 0, 0});
        out.flush();
    }

    private static void pipe(InputStream from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            for (int n; (n = from.read(buf)) >= 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignore) {
            // closed
        }
    }

    /**
     * Writes nativeLibraryDir/libss-local.so, a shell script that runs this class on the current JVM with
     * its class path (and its hosts file, if it was given one), as an installer puts the program there.
     */
    public static File install(File nativeLibraryDir) throws IOException {
        nativeLibraryDir.mkdirs();
        String cp = System.getProperty("java.class.path");
        try {
            File loc = new File(SsLocal.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (new File(loc, "sslocal/SsLocal.class").isFile() || loc.getName().endsWith(".jar")) cp = loc.getPath();
        } catch (Exception ignore) {
            // no code source: keep java.class.path
        }
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        StringBuilder s = new StringBuilder("#!/bin/sh\nexec ").append(quote(java))
                .append(" -XX:TieredStopAtLevel=1 -XX:+UseSerialGC -Xshare:auto");
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts != null) s.append(" ").append(quote("-Djdk.net.hosts.file=" + new File(hosts).getAbsolutePath()));
        s.append(" -cp ").append(quote(cp)).append(" sslocal.SsLocal \"$@\"\n");
        File script = new File(nativeLibraryDir, "libss-local.so");
        Files.write(script.toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
        script.setExecutable(true);
        return script;
    }

    private static String quote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }
}
