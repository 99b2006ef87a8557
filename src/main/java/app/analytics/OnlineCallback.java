/*
 * Handles the online report's response: success and response-error callbacks do nothing, and
 * transport errors go to the inherited onError.
 */
package app.analytics;

import app.http.HttpCallback;
import mvp.http.exception.ApiException;

public final class OnlineCallback extends HttpCallback<Object> {

    public OnlineCallback() {
        super(true);
    }

    @Override
    public void onSuccess(Object data) {
    }

    @Override
    public void onError(ApiException t) {
        super.onError(t);
    }

    @Override
    public void onResponseError(int code, String msg) {
    }
}
