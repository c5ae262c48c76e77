package disposable;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Null in the reference means disposed, so the constructor rejects a null value.
 */
public abstract class ReferenceDisposable<T> extends AtomicReference<T> implements Disposable {

    public static final long serialVersionUID = 6537757548749041217L;

    public ReferenceDisposable(T value) {
        super(Objects.requireNonNull(value, "value is null"));
    }

    @Override
    public final boolean isDisposed() {
        return get() == null;
    }

    @Override
    public final void dispose() {
        // The plain get skips the atomic swap when already disposed; getAndSet lets only one
        // concurrent caller reach onDisposed.
        if (get() != null) {
            T old = getAndSet(null);
            if (old != null) {
                onDisposed(old);
            }
        }
    }

    /**
     * Called once the wrapped value is atomically set to null.
     * @param value the value contained before the disposal, not null
     */
    public abstract void onDisposed(T value);
}
