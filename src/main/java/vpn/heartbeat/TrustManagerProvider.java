/*
 * Returns the platform's default X.509 trust managers, built by a TrustManagerFactory that uses
 * the default algorithm and the system trust store.
 */
package vpn.heartbeat;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustManagerProvider {
    public static final TrustManagerProvider INSTANCE = new TrustManagerProvider();

    public final X509TrustManager[] getTrustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the default system trust anchors.
            factory.init((KeyStore) null);
            List<X509TrustManager> managers = new ArrayList<>();
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    managers.add((X509TrustManager) manager);
                }
            }
            // The array may be empty if the factory yields no X509TrustManager. Checked security
            // errors surface as IllegalStateException.
            return managers.toArray(new X509TrustManager[0]);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
