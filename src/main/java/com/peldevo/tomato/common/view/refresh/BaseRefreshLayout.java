/*
 * Gates the pull and push touch handling of SuperSwipeRefreshLayout with two flags. Both flags
 * default to false, so neither gesture is handled until setEnableRefresh or setEnableLoadMore sets
 * it to true. It also stores three listeners, each of which has two setters (setOnX and setMX)
 * that write the same field. The listener interfaces declare no methods.
 */
package com.peldevo.tomato.common.view.refresh;

import android.view.MotionEvent;

public abstract class BaseRefreshLayout extends SuperSwipeRefreshLayout {

    /**
     * Defaults to false, which disables pull handling.
     */
    public boolean enableRefresh;

    public boolean enableLoadMore;

    public OnRefreshListener mOnRefreshListener;

    public OnLoadMoreListener mOnLoadMoreListener;

    public OnAutoLoadListener mOnAutoLoadListener;

    /**
     * When refresh is disabled, returns false without calling super, so the pull gesture is not
     * handled.
     */
    @Override
    public boolean handlePullTouchEvent(MotionEvent ev, int index) {
        if (!enableRefresh) {
            return false;
        }
        return super.handlePullTouchEvent(ev, index);
    }

    /**
     * Same gate as for pull, applied to the push-up load-more gesture.
     */
    @Override
    public boolean handlePushTouchEvent(MotionEvent ev, int index) {
        if (!enableLoadMore) {
            return false;
        }
        return super.handlePushTouchEvent(ev, index);
    }

    public final void setEnableLoadMore(boolean enableLoadMore) {
        this.enableLoadMore = enableLoadMore;
    }

    public final void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    /**
     * Writes the same field as setMOnAutoLoadListener.
     */
    public final void setOnAutoLoadListener(OnAutoLoadListener onAutoLoadListener) {
        this.mOnAutoLoadListener = onAutoLoadListener;
    }

    public final void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    public final void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.mOnRefreshListener = onRefreshListener;
    }

    public final OnAutoLoadListener getMOnAutoLoadListener() {
        return this.mOnAutoLoadListener;
    }

    public final void setMOnAutoLoadListener(OnAutoLoadListener onAutoLoadListener) {
        this.mOnAutoLoadListener = onAutoLoadListener;
    }

    public final OnLoadMoreListener getMOnLoadMoreListener() {
        return this.mOnLoadMoreListener;
    }

    public final void setMOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    public final OnRefreshListener getMOnRefreshListener() {
        return this.mOnRefreshListener;
    }

    public final void setMOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.mOnRefreshListener = onRefreshListener;
    }

    public interface OnAutoLoadListener {
    }

    public interface OnLoadMoreListener{}

    public interface OnRefreshListener { }
}
