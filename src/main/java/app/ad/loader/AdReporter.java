package app.ad.loader;

import android.os.Bundle;

import app.analytics.AnalyticsTracker;

/**
 * Reports the outcome of the ad slots to analytics: "success" when an ad was there, otherwise the
 * reason ("timeout" or "no_fill"), with whether an ad became visible.
 */
public final class AdReporter {
    private AdReporter() { }

    public static void reportHomeSuccess(boolean shown) { log("ad_home_result", "success", shown); }

    public static void reportHomeFailure(boolean shown, String reason) { log("ad_home_result", reason, shown); }

    public static void reportConnectSuccess(boolean shown) { log("ad_connect_result", "success", shown); }

    public static void reportConnectFailure(boolean shown, String reason) { log("ad_connect_result", reason, shown); }

    public static void reportDisconnectSuccess(boolean shown) { log("ad_disconnect_result", "success", shown); }

    public static void reportDisconnectFailure(boolean shown, String reason) { log("ad_disconnect_result", reason, shown); }

    /** Splash ("loading" slot): whether the page was stopped first, whether an ad showed, else why not. */
    public static void report(boolean stopped, boolean adVisible, String failReason) {
        Bundle bundle = bundle(adVisible ? "success" : failReason, adVisible);
        bundle.putBoolean("stopped", stopped);
        AnalyticsTracker.Companion.getInstance().logActionWithBundle("ad_loading_result", bundle);
    }

    public static void reportRequest(boolean shown, String reason) { log("ad_result_page_result", reason, shown); }

    public static void reportShow(boolean shown) { log("ad_result_page_result", "success", shown); }

    private static void log(String event, String result, boolean shown) {
        AnalyticsTracker.Companion.getInstance().logActionWithBundle(event, bundle(result, shown));
    }

    private static Bundle bundle(String result, boolean shown) {
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        bundle.putBoolean("shown", shown);
        return bundle;
    }
}
