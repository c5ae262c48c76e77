package observable;

import rx.core.Observable;
import rx.core.internal.util.DisposableHolder;
import disposable.Disposable;
import function.Consumer2;

public abstract class DisposableObservable<T> extends Observable<T> {

    /**
     * ad.value is read right after subscribeWithObserver returns, so only a Disposable handed over
     * before that return is seen.
     */
    public final Disposable subscribeDisposable() {
        final DisposableHolder ad = new DisposableHolder();
        subscribeWithObserver(ad);
        return ad.value;
    }

    /**
     * Implementations hand the resulting {@link Disposable} to the given consumer.
     *
     * @param observer the consumer receiving the {@link Disposable}
     */
    public abstract void subscribeWithObserver(Consumer2<? super Disposable> observer);
}
