package app.common.util;

import g.p.n_2;
import g.p.s_2;
import g.p.t;

import java.util.concurrent.atomic.AtomicBoolean;

// Each value set is delivered only once, to whichever observer sees it first.
public class OneShotLiveData<T> extends s_2<T> {

    /**
     * Raised for each new value and cleared by the first delivery that claims it.
     */
    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void f(n_2 owner, t<? super T> observer) {
        e();
        super.f(owner, new t<T>() {
            @Override
            public void a(T value) {
                // compareAndSet lets exactly one delivery per value through. Later observers, or a
                // repeat delivery of the same value, find the flag cleared and are skipped.
                if (pending.compareAndSet(true, false)) {
                    observer.a(value);
                }
            }
        });
    }

    @Override
    public void k(T value) {
        // Set before the value is passed on, so the delivery of this value finds the flag raised.
        pending.set(true);
        super.k(value);
    }
}
