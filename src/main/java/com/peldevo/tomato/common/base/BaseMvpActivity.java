package com.peldevo.tomato.common.base;

import android.os.Bundle;

import mvp.base.BasePresenter;

/**
 * Screen with a presenter: the presenter is created before the layout is set and follows the
 * screen's onCreate, onResume and onDestroy.
 */
public abstract class BaseMvpActivity<M, V, P extends BasePresenter<?, ?>> extends BaseActivity {
    private P presenter;

    public abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
        if (presenter != null) presenter.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) presenter.onResume();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) presenter.onDestroy();
        super.onDestroy();
    }
}
