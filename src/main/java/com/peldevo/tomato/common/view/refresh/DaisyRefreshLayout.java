/*
 * Passes refresh and load-more state to the header and footer animations, then to the base layout.
 * Both views must be assigned before either setter is called.
 */
package com.peldevo.tomato.common.view.refresh;

/**
 * 自定义下拉刷新布局。
 */
public final class DaisyRefreshLayout extends BaseRefreshLayout {

    public DaisyHeaderView headerView;

    public DaisyFooterView footerView;

    @Override
    public void setLoadMore(boolean isLoadMore) {
        //在上啦加载更多时候调用
        footerView.setLoadMore(isLoadMore);
        super.setLoadMore(isLoadMore);
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        //在下拉刷新时调用
        headerView.setRefreshing(isRefreshing);
        super.setRefreshing(isRefreshing);
    }
}
