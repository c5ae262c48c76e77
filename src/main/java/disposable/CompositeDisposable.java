package disposable;

import io.reactivex.exceptions.CompositeException;

import java.util.ArrayList;
import java.util.List;

import rx.core.internal.disposable.DisposableContainer;
import rx.core.internal.functions.ObjectHelper;
import rx.core.internal.util.DisposableSet;
import rx.core.internal.util.ExceptionHelper;
import rx.core.errors.ErrorPlugins;

/**
 * A disposable container that can hold onto multiple other disposables.
 */
public final class CompositeDisposable implements Disposable, DisposableContainer {

    /** The set of currently held Disposables. */
    public DisposableSet<Disposable> disposables;
    /** Indicates this Disposable container is disposed. */
    public volatile boolean disposed;

    /**
     * Disposes d only if it was actually removed; returns false without disposing when absent or
     * when this container is disposed.
     */
    @Override
    public boolean remove(Disposable d) {
        if (delete(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    /**
     * On a disposed container d is disposed at once and false returned, so a late addition is not
     * left running.
     */
    @Override
    public boolean add(Disposable d) {
        ObjectHelper.requireNonNull(d, "d is null");
        // Double-checked: the unlocked read skips the lock once disposed; the set is created
        // lazily on the first add.
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    DisposableSet<Disposable> set = disposables;
                    if (set == null) {
                        set = new DisposableSet<>();
                        disposables = set;
                    }
                    set.add(d);
                    return true;
                }
            }
        }
        d.dispose();
        return false;
    }

    /**
     * Removes without disposing; false when absent, when nothing was ever added, or once disposed.
     */
    @Override
    public boolean delete(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            DisposableSet<Disposable> set = disposables;
            if (set == null || !set.remove(disposable)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Disposes the given {@link DisposableSet}'s content.
     * @param set the {@code DisposableSet} to dispose, null is a no-op
     */
    public void disposeList(DisposableSet<Disposable> set) {
        if (set == null) {
            return;
        }
        // Every element is disposed even if some throw; one error is rethrown alone, several
        // become a CompositeException.
        List<Throwable> errors = null;
        for (Object o : set.values()) {
            if (o instanceof Disposable) {
                Disposable d = (Disposable)o;
                try {
                    d.dispose();
                } catch (Throwable ex) {
                    // Each failure is also reported to ErrorPlugins before being collected.
                    ErrorPlugins.onErrorNoThrow(ex);
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }
                    errors.add(ex);
                }
            }
        }
        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Only the first call takes the set; it is disposed outside the lock so the held disposables'
     * dispose code never runs while this monitor is held.
     */
    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        DisposableSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }

            disposed = true;
            set = disposables;
            disposables = null;
        }
        disposeList(set);
    }
}
