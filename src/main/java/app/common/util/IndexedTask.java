package app.common.util;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Carries an index and a payload. run does nothing, so the task serves only as a holder.
 */
public final class IndexedTask implements Runnable {

    public Object payload;
    public final int index;

    public IndexedTask(int index, Object payload) {
        this.index = index;
        this.payload = payload;
    }

    public IndexedTask(int index) {
        this(index, null);
    }

    @Override
    public void run() {
    }

    public final int getIndex() {
        return this.index;
    }

    public final Object getPayload() {
        return this.payload;
    }

    /**
     * Bit 1 of mask replaces index with -1 and bit 2 replaces payload with null, e.g. mask 3 gives
     * (-1, null). marker is ignored.
     */
    public IndexedTask(int index, Object payload, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? -1 : index, (mask & 2) != 0 ? null : payload);
    }
}
