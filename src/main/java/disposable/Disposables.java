package disposable;

import java.util.Objects;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;
import io.reactivex.rxjava3.internal.functions.Functions;

/**
 * Factory methods for Disposable instances.
 */
public final class Disposables {

    /**
     * Returns the shared EmptyDisposable.INSTANCE on every call; HandlerWorker returns it when
     * scheduling is refused.
     */
    public static Disposable disposed() {
        return EmptyDisposable.INSTANCE;
    }

    /**
     * Construct a {@link Disposable} by wrapping a {@link Runnable} that is
     * executed when the {@link Disposable} is disposed.
     *
     * @param run the {@link Runnable} to wrap
     * @return the new {@link Disposable} instance
     * @throws NullPointerException if {@code run} is {@code null}
     */
    public static Disposable fromRunnable(Runnable run) {
        Objects.requireNonNull(run, "run is null");
        return Disposable.fromRunnable(run);
    }

    /**
     * Construct a {@link Disposable} wrapping an empty {@link Runnable}.
     *
     * @return the new {@link Disposable} instance
     */
    public static Disposable fromEmptyAction() {
        // Each call creates a new RunnableDisposable around Functions.EMPTY_RUNNABLE.
        return fromRunnable(Functions.EMPTY_RUNNABLE);
    }
}
