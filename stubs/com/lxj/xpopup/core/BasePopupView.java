// Stand-in for XPopup (com.lxj.xpopup.core.BasePopupView): a FrameLayout popup shown in a Dialog over its activity.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.FrameLayout;

import com.lxj.xpopup.interfaces.XPopupCallback;

public class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo;
    private Dialog dialog;
    private boolean created;
    private boolean showing;

    public BasePopupView(Context context) {
        super(context);
        // Inflated at once, so callers can look up and fill the views before show().
        int layoutId = getImplLayoutId();
        if (layoutId != 0) LayoutInflater.from(context).inflate(layoutId, this, true);
    }

    // The popup's own layout.
    protected int getImplLayoutId() {
        return 0;
    }

    private XPopupCallback callback() {
        return popupInfo == null ? null : popupInfo.xPopupCallback;
    }

    public BasePopupView show() {
        if (showing) return this;
        if (popupInfo == null) popupInfo = new PopupInfo();
        if (dialog == null) {
            dialog = new Dialog(getContext()) {
                @Override
                public void onBackPressed() {
                    // The callback is asked only when back may dismiss; true keeps the popup.
                    XPopupCallback cb = callback();
                    if (popupInfo.isDismissOnBackPressed && (cb == null || !cb.onBackPressed(BasePopupView.this))) {
                        BasePopupView.this.dismiss();
                    }
                }
            };
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A touch outside cancels the dialog itself.
            dialog.setOnCancelListener(d -> afterDismiss());
        }
        dialog.setCanceledOnTouchOutside(popupInfo.isDismissOnTouchOutside);
        if (!created) {
            created = true;
            if (callback() != null) callback().onCreated(this);
        }
        if (callback() != null) callback().beforeShow(this);
        showing = true;
        dialog.show();
        if (callback() != null) callback().onShow(this);
        return this;
    }

    public void dismiss() {
        if (!showing) return;
        if (callback() != null) callback().beforeDismiss(this);
        dialog.dismiss();
        afterDismiss();
    }

    private void afterDismiss() {
        if (!showing) return;
        showing = false;
        if (callback() != null) callback().onDismiss(this);
    }
}
