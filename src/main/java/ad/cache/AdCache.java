package ad.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ads.model.interstitial.AdModel;

/**
 * Loaded ads that are not shown yet, per slot. An ad leaves the cache when it is taken or when it
 * has expired (AdModel.isExpired); taking returns the best one (highest group, then weight).
 */
public final class AdCache {
    private static final AdCache INSTANCE = new AdCache();

    public static AdCache getInstance() { return INSTANCE; }

    private final Map<String, List<AdModel>> ads = new HashMap<>();

    public synchronized void putAd(String adPosition, long cacheTime, AdModel ad) {
        ad.setCacheDuration(cacheTime);
        List<AdModel> list = valid(adPosition);
        if (!list.contains(ad)) list.add(ad);
    }

    public AdModel getPreloadAd(String adPosition) { return pollAd(adPosition); }

    public AdModel getCachedAd(String adPosition) { return pollAd(adPosition); }

    public synchronized AdModel pollAd(String adPosition) {
        AdModel best = null;
        for (AdModel ad : valid(adPosition)) {
            if (best == null || ad.getConfig().getPriority() > best.getConfig().getPriority()
                    || (ad.getConfig().getPriority() == best.getConfig().getPriority()
                    && ad.getConfig().getWeight() > best.getConfig().getWeight())) {
                best = ad;
            }
        }
        if (best != null) ads.get(adPosition).remove(best);
        return best;
    }

    public synchronized boolean hasAnyValidAd(String adPosition) { return !valid(adPosition).isEmpty(); }

    /** True when the slot holds a valid ad of this group. */
    public synchronized boolean hasValidAd(String adPosition, int priority) {
        for (AdModel ad : valid(adPosition)) {
            if (ad.getConfig().getPriority() == priority) return true;
        }
        return false;
    }

    /** True when the slot holds a valid ad of this id (group and weight). */
    public synchronized boolean isCached(String adPosition, int groupPriority, int itemPriority) {
        for (AdModel ad : valid(adPosition)) {
            if (ad.getConfig().getPriority() == groupPriority && ad.getConfig().getWeight() == itemPriority) return true;
        }
        return false;
    }

    // The slot's list with the expired ads dropped (and released).
    private List<AdModel> valid(String adPosition) {
        List<AdModel> list = ads.get(adPosition);
        if (list == null) {
            list = new ArrayList<>();
            ads.put(adPosition, list);
        }
        for (Iterator<AdModel> it = list.iterator(); it.hasNext(); ) {
            AdModel ad = it.next();
            if (ad.isExpired()) {
                it.remove();
                ad.release();
            }
        }
        return list;
    }
}
