// Part of the Meta Audience Network stand-in: the ad server's answer to a load. It follows the
// placement id: one containing "nofill" (or an empty id) gets a no-fill error, one containing
// "noanswer" never gets an answer, any other id an ad; the answer comes later on the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class Fill {
    private Fill() { }

    static void answer(String placementId, Runnable filled, Runnable noFill) {
        if (placementId != null && placementId.contains("noanswer")) return;
        boolean fill = placementId != null && !placementId.isEmpty() && !placementId.contains("nofill");
        new Handler(Looper.getMainLooper()).post(fill ? filled : noFill);
    }

    static int color(String placementId) { return 0xFF000000 | (placementId.hashCode() & 0x7F7F7F); }
}
