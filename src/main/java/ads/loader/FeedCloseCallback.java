/*
 * Adapts an AdListener into a no-argument Kotlin function that PangleLoader installs as a feed
 * ad's closed hook; each call forwards to onAdClose.
 */
package ads.loader;

import app.cache.config.AdListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FeedCloseCallback extends Lambda<Unit> implements Function0<Unit> {
    public final AdListener listener;

    public final void fire() {
        AdListener listener = this.listener;
        // When built with a null listener, the function does nothing when it is invoked.
        if (listener != null) {
            listener.onAdClose();
        }

    }

    @Override
    public Unit invoke() {
        this.fire();
        return Unit.INSTANCE;
    }

    public FeedCloseCallback(AdListener listener) {
        super(0);
        this.listener = listener;
    }
}
