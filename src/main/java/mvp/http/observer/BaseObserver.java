package mvp.http.observer;

import io.reactivex.Observer;
import mvp.http.exception.ApiException;

/**
 * Rx observer of an HTTP call; every error reaches onError(ApiException).
 */
public abstract class BaseObserver<T> implements Observer<T> {
    @Override
    public final void onError(Throwable e) {
        onError(e instanceof ApiException ? (ApiException) e : new ApiException(e));
    }

    public abstract void onError(ApiException e);
}
