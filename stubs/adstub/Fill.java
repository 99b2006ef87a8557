// Shared by the ad SDK stand-ins: the ad server's answer to a load. It follows the ad's id: one containing
// "nofill" (or an empty id) gets no fill, any other id an ad; the answer comes later on the main looper,
// 10 s later for an id containing "slow".
package adstub;

import android.os.Handler;
import android.os.Looper;

public class Fill {
    protected Fill() { }

    public static void answer(String id, Runnable filled, Runnable noFill) {
        boolean fill = id != null && !id.isEmpty() && !id.contains("nofill");
        new Handler(Looper.getMainLooper()).postDelayed(fill ? filled : noFill, fill && id.contains("slow") ? 10_000L : 0L);
    }

    /** The colour of an ad's image part. */
    public static int color(String id) { return 0xFF000000 | (id.hashCode() & 0x7F7F7F); }
}
