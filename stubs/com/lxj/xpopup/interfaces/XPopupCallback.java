// Stand-in for XPopup (com.lxj.xpopup.interfaces.XPopupCallback): the popup's lifecycle callbacks.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    void onCreated(BasePopupView popupView);

    void beforeShow(BasePopupView popupView);

    void onShow(BasePopupView popupView);

    void onDismiss(BasePopupView popupView);

    void beforeDismiss(BasePopupView popupView);

    // true when the callback handled the back key itself, so the popup stays
    boolean onBackPressed(BasePopupView popupView);
}
