package app.util;

import android.content.Context;

/**
 * Density conversions.
 */
public final class ScreenUtils {
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // A size in dp as a text size (setTextSize takes sp).
    public static float toTextSize(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
