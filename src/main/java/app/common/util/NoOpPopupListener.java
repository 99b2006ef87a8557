package app.common.util;

import com.lxj.xpopup.core.BasePopupView;

import h.m.b.j.i_2;

/**
 * Every callback ignores its popup view. b always returns true, and the rest return nothing.
 */
public class NoOpPopupListener implements i_2 {

    @Override
    public boolean b(BasePopupView popupView) {
        return true;
    }

    @Override
    public void c(BasePopupView popupView) {
    }

    @Override
    public void e(BasePopupView popupView) {
    }

    @Override
    public void f(BasePopupView popupView) {
    }

    @Override
    public void a(BasePopupView popupView) {
    }
}
