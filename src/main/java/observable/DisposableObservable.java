package observable;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.util.ConnectConsumer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public abstract class DisposableObservable<T> extends Observable<T> {

    /**
     * ad.disposable is read right after subscribeWithObserver returns, so only a Disposable handed over
     * before that return is seen.
     */
    public final Disposable subscribeDisposable() {
        final ConnectConsumer ad = new ConnectConsumer();
        subscribeWithObserver(ad);
        return ad.disposable;
    }

    /**
     * Implementations hand the resulting {@link Disposable} to the given consumer.
     *
     * @param observer the consumer receiving the {@link Disposable}
     */
    public abstract void subscribeWithObserver(Consumer<? super Disposable> observer);
}
