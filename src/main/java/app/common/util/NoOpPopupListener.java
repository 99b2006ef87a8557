package app.common.util;

import com.lxj.xpopup.core.BasePopupView;

import com.lxj.xpopup.interfaces.SimpleCallback;

/**
 * Every callback ignores its popup view. onBackPressed always returns true, and the rest return nothing.
 */
public class NoOpPopupListener extends SimpleCallback {

    @Override
    public boolean onBackPressed(BasePopupView popupView) {
        return true;
    }

    @Override
    public void beforeShow(BasePopupView popupView) {
    }

    @Override
    public void onShow(BasePopupView popupView) {
    }

    @Override
    public void beforeDismiss(BasePopupView popupView) {
    }

    @Override
    public void onCreated(BasePopupView popupView) {
    }
}
