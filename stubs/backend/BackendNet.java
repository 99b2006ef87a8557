// Stand-in for the backend's DNS names and TLS certificate: makes a self-signed key store, a trust store and a hosts file for the JVM.
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * For each domain name d the certificate carries the SANs d and pef.d, and the hosts file maps them to
 * 127.0.0.1 (plus localhost, since a JVM given -Djdk.net.hosts.file resolves every name from that file).
 * The JVM gets: -Djdk.net.hosts.file=DIR/hosts -Djavax.net.ssl.trustStore=DIR/trust.jks
 * -Djavax.net.ssl.trustStorePassword=changeit. The JDK reads the hosts file on each lookup and the trust
 * store on the first TLS use, so the files may be made at the start of that JVM. Files already made for
 * the same names are kept (a JVM keeps the trust store it read first).
 */
public final class BackendNet {
    public static final String PASSWORD = "changeit";

    public final File keyStore, trustStore, hostsFile;

    private BackendNet(File dir) {
        keyStore = new File(dir, "backend.p12");
        trustStore = new File(dir, "trust.jks");
        hostsFile = new File(dir, "hosts");
    }

    public static synchronized BackendNet prepare(File dir, List<String> domains) throws IOException, InterruptedException {
        BackendNet net = new BackendNet(dir);
        List<String> names = new ArrayList<>();
        for (String d : domains) {
            names.add(d);
            names.add("pef." + d);
        }
        File namesFile = new File(dir, "names");
        String joined = String.join(" ", names);
        if (net.keyStore.isFile() && net.trustStore.isFile() && net.hostsFile.isFile() && namesFile.isFile()
                && new String(Files.readAllBytes(namesFile.toPath()), StandardCharsets.UTF_8).equals(joined)) {
            return net;
        }
        dir.mkdirs();
        File cert = new File(dir, "backend.crt");
        for (File f : new File[]{net.keyStore, net.trustStore, cert}) f.delete();
        StringBuilder san = new StringBuilder();
        for (String n : names) san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(n);
        keytool("-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + names.get(0), "-ext", san.toString(), "-keystore", net.keyStore.getPath(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "backend", "-rfc", "-file", cert.getPath(),
                "-keystore", net.keyStore.getPath(), "-storepass", PASSWORD);
        keytool("-importcert", "-noprompt", "-alias", "backend", "-file", cert.getPath(),
                "-keystore", net.trustStore.getPath(), "-storetype", "JKS", "-storepass", PASSWORD);
        Files.write(net.hostsFile.toPath(), ("127.0.0.1 localhost\n127.0.0.1 " + joined + "\n")
                .getBytes(StandardCharsets.UTF_8));
        Files.write(namesFile.toPath(), joined.getBytes(StandardCharsets.UTF_8));
        return net;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }
}
