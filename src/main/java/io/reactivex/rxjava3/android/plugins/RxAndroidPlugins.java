package io.reactivex.rxjava3.android.plugins;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.exceptions.Exceptions;
import function.Function;

/**
 * Utility class to inject handlers to certain standard RxJava operations.
 */
public final class RxAndroidPlugins {

    /**
     * Optional hook used once per initScheduler call; when null, the default Callable is called
     * directly.
     */
    public static volatile Function<Callable<Scheduler>, Scheduler> initHandler;

    /**
     * Optional hook applied on every onScheduler call; when null, the scheduler is returned
     * unchanged.
     */
    public static volatile Function<Scheduler, Scheduler> onSchedulerHandler;

    /**
     * Any throwable from f, checked or not, goes through Exceptions.propagate, and whatever that
     * returns is thrown.
     */
    public static <T, R> R applyFunction(Function<T, R> f, T t) {
        try {
            // Catching Throwable lets the checked exceptions that Function.apply declares leave a
            // method with no throws clause.
            return f.apply(t);
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }
    }

    /**
     * The null check sits outside the try, so a null result throws directly and is not passed to
     * Exceptions.propagate.
     */
    public static Scheduler applyInitHandler(Function<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> s) {
        Scheduler scheduler = applyFunction(f, s);
        if (scheduler == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return scheduler;
    }

    /**
     * The null check sits inside the try, so a null result is also reported through
     * Exceptions.propagate.
     */
    public static Scheduler callInitScheduler(Callable<Scheduler> s) {
        try {
            Scheduler d = s.call();
            if (d == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return d;
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }
    }

    public static Scheduler initScheduler(Callable<Scheduler> defaultScheduler) {
        // A null Callable is refused before any handler runs, so initHandler never receives null.
        if (defaultScheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        // Read the volatile field once so the null check and the call use the same handler.
        Function<Callable<Scheduler>, Scheduler> f = initHandler;
        if (f == null) {
            // With no handler, callInitScheduler's null check guards the default Callable's
            // result.
            return callInitScheduler(defaultScheduler);
        }
        return applyInitHandler(f, defaultScheduler);
    }

    public static Scheduler onScheduler(Scheduler scheduler) {
        // Null is refused even when no handler is set.
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        // The field is read once, as in initScheduler, so a handler cleared concurrently is never
        // called through a null reference.
        Function<Scheduler, Scheduler> f = onSchedulerHandler;
        if (f == null) {
            return scheduler;
        }
        // Unlike the init path, the handler's result is returned without a null check.
        return applyFunction(f, scheduler);
    }
}
