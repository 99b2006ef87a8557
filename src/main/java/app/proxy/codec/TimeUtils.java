package app.proxy.codec;

public final class TimeUtils {
    public static final TimeUtils instance = new TimeUtils();

    // Whole days from start to end (both in ms).
    public long daysBetween(long start, long end) {
        return (end - start) / (24L * 60 * 60 * 1000);
    }
}
