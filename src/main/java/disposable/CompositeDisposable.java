/*
 * Holds a set of RxJava disposables that are disposed together: add stores an item, delete takes
 * it out without disposing it, and remove takes it out and disposes it. Once dispose runs, the
 * volatile flag is set and the set is detached under the object's monitor, and any later add
 * disposes its argument at once instead of storing it. Each method reads the flag once without the
 * lock and again inside it, so a disposed container returns early without locking. The Disposable
 * used here is RxJava's, because its single-type import shadows the package's own interface of
 * that name.
 */
package disposable;

import io.reactivex.rxjava3.exceptions.CompositeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.DisposableContainer;
import io.reactivex.rxjava3.internal.util.OpenHashSet;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;
import io.reactivex.rxjava3.exceptions.Exceptions;

/**
 * A disposable container that can hold onto multiple other disposables.
 */
public final class CompositeDisposable implements Disposable, DisposableContainer {

    /** The set of currently held Disposables. */
    public OpenHashSet<Disposable> disposables;
    /** Indicates this Disposable container is disposed. */
    public volatile boolean disposed;

    @Override
    public boolean remove(Disposable d) {
        // d is disposed only when delete really removed it, so an item that is absent, or any item
        // once the container is disposed, is left untouched and false is returned.
        if (delete(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean add(Disposable d) {
        // The null check comes first, so a null argument throws even on a disposed container.
        Objects.requireNonNull(d, "d is null");
        if (!disposed) {
            synchronized (this) {
                // Checked again under the lock because dispose may have run between the unlocked
                // read and entering the monitor.
                if (!disposed) {
                    OpenHashSet<Disposable> set = disposables;
                    // The set is created lazily on the first successful add.
                    if (set == null) {
                        set = new OpenHashSet<>();
                        disposables = set;
                    }
                    // The result of the set's add is ignored, so adding an item that is already
                    // held still returns true.
                    set.add(d);
                    return true;
                }
            }
        }
        // Reached only when the container is disposed; the item is disposed right away rather than
        // stored.
        d.dispose();
        return false;
    }

    @Override
    public boolean delete(Disposable disposable) {
        Objects.requireNonNull(disposable, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            OpenHashSet<Disposable> set = disposables;
            // False when nothing was ever added, because the set is still null, or when the item
            // is not held.
            if (set == null || !set.remove(disposable)) {
                return false;
            }
        }
        // The removed item is not disposed here; remove does that.
        return true;
    }

    /**
     * Disposes the given {@link OpenHashSet}'s content.
     * @param set the {@code OpenHashSet} to dispose, null is a no-op
     */
    public void disposeList(OpenHashSet<Disposable> set) {
        // The set is null when dispose runs before any add.
        if (set == null) {
            return;
        }
        List<Throwable> errors = null;
        for (Object o : set.keys()) {
            // Null slots of the key array fail this instanceof test and are skipped.
            if (o instanceof Disposable) {
                Disposable d = (Disposable)o;
                try {
                    d.dispose();
                } catch (Throwable ex) {
                    // A fatal error is rethrown at once by Exceptions.throwIfFatal; others are collected.
                    Exceptions.throwIfFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }
                    errors.add(ex);
                }
            }
        }
        // Every item is disposed before anything is thrown; with one failure that error goes
        // through ExceptionHelper.wrapOrThrow, and with two or more a CompositeException carrying
        // all of them is thrown.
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

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }

            // The flag and the detached set change together under the lock, so a concurrent add or
            // delete sees disposed and never touches the old set.
            disposed = true;
            set = disposables;
            disposables = null;
        }
        // Items are disposed outside the monitor, so a dispose callback that calls back into this
        // container finds it already disposed.
        disposeList(set);
    }
}
