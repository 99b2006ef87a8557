/*
 * Starts its rotation animator while more items load and pauses it when loading stops. mRotation
 * must be assigned before setLoadMore is called.
 */
package com.peldevo.tomato.common.view.refresh;

import android.animation.ObjectAnimator;
import android.widget.RelativeLayout;

public final class DaisyFooterView extends RelativeLayout {
    public ObjectAnimator mRotation;

    protected DaisyFooterView() {
        super(null);
    }

    public final void setLoadMore(boolean loadMore) {
        if (loadMore) {
            //开始动画
            mRotation.start();
        } else {
            //暂停动画
            mRotation.pause();
        }
    }
}
