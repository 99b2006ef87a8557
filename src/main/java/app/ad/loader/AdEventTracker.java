/*
 * Turns one AdMob paid event into an analytics event named ad_paid_event whose Bundle carries the
 * revenue, currency, precision type, adapter and ad id.
 */
package app.ad.loader;

import android.os.Bundle;

import com.google.android.gms.ads.AdValue;

import app.analytics.AnalyticsTracker;

/**
 * Reports the revenue that AdMob announces for a shown ad (its paid event) to analytics.
 */
public final class AdEventTracker {
    private static final AdEventTracker INSTANCE = new AdEventTracker();

    public static AdEventTracker getInstance() { return INSTANCE; }

    public void trackPaidEvent(AdValue adValue, String adapter, String adId) {
        Bundle bundle = new Bundle();
        // AdValue reports micros, so dividing by a million gives whole currency units: 2_500_000
        // micros becomes 2.5.
        bundle.putDouble("value", adValue.getValueMicros() / 1_000_000.0);
        bundle.putString("currency", adValue.getCurrencyCode());
        bundle.putInt("precision", adValue.getPrecisionType());
        bundle.putString("adapter", adapter);
        bundle.putString("ad_id", adId);
        AnalyticsTracker.Companion.getInstance().logActionWithBundle("ad_paid_event", bundle);
    }
}
