package mvp.base;

import android.content.Context;
import android.os.Bundle;

/**
 * Presenter base: built with the screen as its Context, which is also its view (cast to V).
 * The screen forwards onCreate/onResume/onDestroy; after onDestroy the view is detached.
 */
public abstract class BasePresenter<M, V> {
    private final Context context;
    private M model;
    private boolean detached;

    public BasePresenter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public synchronized M getModel() {
        if (model == null) model = createModel();
        return model;
    }

    @SuppressWarnings("unchecked")
    public V getView() {
        return detached ? null : (V) context;
    }

    public abstract M createModel();

    public boolean isDetached() {
        return detached;
    }

    public void onCreate(Bundle savedInstanceState) {
        detached = false;
    }

    public void onResume() {
    }

    public void onDestroy() {
        detached = true;
    }
}
