package app.analytics;

import app.http.HttpCallback;

/**
 * Only failures reach the base handler; successful responses and server error codes are dropped.
 */
public final class InstallCallback extends HttpCallback<Object> {

    public InstallCallback() {
        super(false, 1, null);
    }

    @Override
    public void onSuccess(Object data) {
    }

    @Override
    public void onFailure(String t) {
        super.onFailure(t);
    }

    @Override
    public void onResponseError(int code, String msg) {
    }
}
