package io.reactivex.rxjava3.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;

/**
 * RxJava {@code Scheduler}s that posts its work to chosen Android threads.
 */
public final class AndroidSchedulers {
    /**
     * Built when this class loads; an initHandler may supply another scheduler, and the default is
     * only created if the Callable runs.
     */
    public static final Scheduler mainThreadScheduler =
            RxAndroidPlugins.initScheduler(new Callable<Scheduler>() {
                @Override public Scheduler call() throws Exception {
                    return MainHolder.scheduler;
                }
            });

    /** A {@link Scheduler} which executes actions on the Android main thread. */
    public static Scheduler mainThread() {
        // onSchedulerHandler is consulted on every call, not cached.
        return RxAndroidPlugins.onScheduler(mainThreadScheduler);
    }

    /**
     * Holder class delays creating the main-looper Handler until MainHolder.scheduler is first
     * read.
     */
    public static final class MainHolder {
        public static final Scheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()));
    }

}
