package com.common.lib.core.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class DelayUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    // Runs the action on the main thread after delayMs, unless the activity is gone by then.
    public static void runDelayed(Activity activity, Runnable action, long delayMs) {
        MAIN.postDelayed(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) action.run();
        }, delayMs);
    }
}
