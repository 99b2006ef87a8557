/*
 * A popup whose message comes from its layout. The caller shows it, and its OK view closes it.
 */
package com.free.vpn.proxy.hotspot.snapvpn.ui.view;

import android.content.Context;

import com.free.vpn.proxy.hotspot.snapvpn.R;
import com.lxj.xpopup.core.BasePopupView;

/**
 * Confirms a purchase that the backend has bound.
 */
public class PaySuccessDialog extends BasePopupView {
    public PaySuccessDialog(Context context) {
        super(context);
        // The OK tap only dismisses, and nothing is reported back to the caller.
        findViewById(R.id.tv_success_ok).setOnClickListener(v -> dismiss());
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_pay_success;
    }
}
