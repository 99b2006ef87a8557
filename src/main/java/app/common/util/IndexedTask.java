package app.common.util;

/**
 * Carries an event code and a payload. run does nothing, so the task serves only as a holder.
 */
public final class IndexedTask implements Runnable {

    public Object payload;
    public final int code;

    public IndexedTask(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }

    public IndexedTask(int code) {
        this(code, null);
    }

    @Override
    public void run() {
    }

    public final int getCode() {
        return this.code;
    }

    public final Object getPayload() {
        return this.payload;
    }
}
