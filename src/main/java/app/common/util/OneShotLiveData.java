/*
 * setValue raises a shared pending flag before dispatch, and observe wraps every observer so that
 * it forwards a value only if it is the one that clears the flag.
 */
package app.common.util;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

// Each value set is delivered only once, to whichever observer sees it first.
public class OneShotLiveData<T> extends MutableLiveData<T> {

    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        hasActiveObservers();
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T value) {
                // compareAndSet checks and clears the flag in one atomic step, so two wrappers
                // cannot both see true for the same value.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(value);
                }
            }
        });
    }

    @Override
    public void setValue(T value) {
        // The flag must be raised before super.setValue dispatches to the wrappers, or they would
        // find it false and drop the value.
        pending.set(true);
        super.setValue(value);
    }
}
