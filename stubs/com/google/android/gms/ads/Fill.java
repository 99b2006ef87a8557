// Part of the Google Mobile Ads stand-in: the ad server's answer to a load. It follows the ad unit
// id: one containing "nofill" (or an empty id) gets a no-fill error, any other id an ad; the answer
// comes later on the main looper, 10 s later for an id containing "slow".
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class Fill {
    public static final String ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";

    private Fill() { }

    public static void answer(String adUnitId, Runnable filled, Runnable noFill) {
        boolean fill = adUnitId != null && !adUnitId.isEmpty() && !adUnitId.contains("nofill");
        new Handler(Looper.getMainLooper()).postDelayed(fill ? filled : noFill, fill && adUnitId.contains("slow") ? 10_000L : 0L);
    }

    public static LoadAdError noFill() { return new LoadAdError(3, "No fill."); }

    public static int color(String adUnitId) { return 0xFF000000 | (adUnitId.hashCode() & 0x7F7F7F); }
}
