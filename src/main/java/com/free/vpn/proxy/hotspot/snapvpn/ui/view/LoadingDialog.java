/*
 * A popup made only of its layout. It adds no behavior, so the caller shows and dismisses it
 * through the XPopup base.
 */
package com.free.vpn.proxy.hotspot.snapvpn.ui.view;

import android.content.Context;

import com.free.vpn.proxy.hotspot.snapvpn.R;
import com.lxj.xpopup.core.BasePopupView;

/**
 * A spinner shown while a request runs.
 */
public class LoadingDialog extends BasePopupView {
    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_loading;
    }
}
