package lib.app.shared.core.main.feature.store;

import app.proxy.codec.ServerCache;

/**
 * The app's referrer as the settings store holds it (App saves the deferred app link there).
 */
public final class ReferrerSource {
    private static final ReferrerSource INSTANCE = new ReferrerSource();

    public static ReferrerSource get() {
        return INSTANCE;
    }

    public String referrer() {
        return ServerCache.getInstance().getReferrer();
    }
}
