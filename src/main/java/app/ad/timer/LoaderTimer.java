package app.ad.timer;

/**
 * Marks the start of each waterfall level; nothing in the app measures loader timers, so a
 * finished timer leaves no trace.
 */
public final class LoaderTimer {
    private static final LoaderTimer INSTANCE = new LoaderTimer();

    public static LoaderTimer getInstance() { return INSTANCE; }

    public void finishOneTimer() { }
}
