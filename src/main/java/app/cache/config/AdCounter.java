package app.cache.config;

import com.tencent.mmkv.MMKV;

/**
 * Persistent show/click counters of the ads, per slot ("show_native_home", ...) and overall
 * ("all_ad_show_times", "all_ad_click_times"); the limits of the ad config are checked against them.
 */
public final class AdCounter {
    public static final class Holder {
        private static final AdCounter INSTANCE = new AdCounter();

        public static AdCounter get() { return INSTANCE; }
    }

    public static AdCounter getInstance() { return Holder.get(); }

    private MMKV kv() { return MMKV.mmkvWithID("ad_counter"); }

    /** The current count of the key. */
    public int get(String key) { return kv().decodeInt(key, 0); }

    /** Counts one more event under the key and returns the new count. */
    public synchronized int increment(String key) {
        int count = get(key) + 1;
        kv().encode(key, count);
        return count;
    }

    public synchronized void reset() { kv().clearAll(); }
}
