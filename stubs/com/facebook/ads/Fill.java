// Part of the Meta Audience Network stand-in: the ad server's answer to a load. It follows the
// placement id: one containing "nofill" (or an empty id) gets a no-fill error, any other id an ad;
// the answer comes later on the main looper, 10 s later for an id containing "slow".
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class Fill {
    private Fill() { }

    static void answer(String placementId, Runnable filled, Runnable noFill) {
        boolean fill = placementId != null && !placementId.isEmpty() && !placementId.contains("nofill");
        new Handler(Looper.getMainLooper()).postDelayed(fill ? filled : noFill, fill && placementId.contains("slow") ? 10_000L : 0L);
    }

    static int color(String placementId) { return 0xFF000000 | (placementId.hashCode() & 0x7F7F7F); }
}
