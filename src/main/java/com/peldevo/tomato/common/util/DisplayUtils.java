/*
 * Defers work until a view has been laid out, when its sizes are known.
 */
package com.peldevo.tomato.common.util;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

public final class DisplayUtils {
    // Runs the action once, after the view's next layout pass.
    public static void runAfterLayout(Context context, View view, Runnable action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed before the action runs, so the action runs only once
                // even if it causes another layout pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }
}
