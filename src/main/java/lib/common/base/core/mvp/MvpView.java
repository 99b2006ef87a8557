package lib.common.base.core.mvp;

/**
 * Marks a screen as the view of its presenter.
 */
public interface MvpView {
}
