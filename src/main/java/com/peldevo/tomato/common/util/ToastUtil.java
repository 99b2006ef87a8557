/*
 * Shows toasts through one core method. The shorter overloads use LENGTH_SHORT, and the overload
 * without a context falls back to the application context, so callers without an activity can
 * still show a toast.
 */
package com.peldevo.tomato.common.util;

import android.content.Context;
import android.widget.Toast;

import app.base.BaseApplication;

/**
 * Toasts; a duration of 1 is Toast.LENGTH_LONG, 0 LENGTH_SHORT.
 */
public final class ToastUtil {
    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void show(String text) {
        show(BaseApplication.getContext(), text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(Context context, String text, int duration) {
        show(context, text, duration);
    }
}
