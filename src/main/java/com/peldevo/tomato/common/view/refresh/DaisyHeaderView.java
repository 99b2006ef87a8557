/*
 * Starts its rotation animator while refreshing and pauses it when refreshing stops. mRotation
 * must be assigned before setRefreshing is called.
 */
package com.peldevo.tomato.common.view.refresh;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.widget.RelativeLayout;

public final class DaisyHeaderView extends RelativeLayout {
    public ObjectAnimator mRotation;

    protected DaisyHeaderView() {
        super(null);
    }

    /**
     * 设置下拉刷新的标识
     * @param refreshing {@code true}：开始刷新动画，{@code false}：暂停刷新动画
     */
    public final void setRefreshing(boolean refreshing) {
        // Below KitKat a false value does nothing, so the animation keeps running.
        if (refreshing) {
            //开始动画
            mRotation.start();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //暂停动画
            mRotation.pause();
        }
    }
}
