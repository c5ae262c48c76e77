/*
 * Runs RxJava tasks on the thread of an Android Handler by posting them with a delay.
 * scheduleDirect and each HandlerWorker pass the task through RxJavaPlugins.onSchedule and wrap it
 * in a ScheduledRunnable, which is both the posted Runnable and the returned Disposable. A worker
 * tags every message it sends with itself as obj, so its dispose removes all of its pending tasks
 * in one call. Errors thrown by a task are sent to RxJavaPlugins.onError.
 */
package io.reactivex.rxjava3.android.schedulers;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.disposables.Disposable;
import disposable.Disposables;

public final class HandlerScheduler extends Scheduler {
    public final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override public Worker createWorker() {
        return new HandlerWorker(handler);
    }

    @Override public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        if (run == null) {
            throw new NullPointerException("run == null");
        }
        if (unit == null) {
            throw new NullPointerException("unit == null");
        }

        run = RxJavaPlugins.onSchedule(run);

        ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
        // toMillis truncates, so a delay of 1500 microseconds becomes 1 ms; a direct task carries
        // no token, so only its own dispose removes it.
        handler.postDelayed(scheduled, unit.toMillis(delay));
        return scheduled;
    }

    public static final class HandlerWorker extends Worker {
        public final Handler handler;

        public volatile boolean disposed;

        public HandlerWorker(Handler handler) {
            this.handler = handler;
        }

        @Override public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            if (run == null) {
                throw new NullPointerException("run == null");
            }
            if (unit == null) {
                throw new NullPointerException("unit == null");
            }

            // A disposed worker posts nothing and returns the disposed instance from Disposables.
            if (disposed) {
                return Disposables.disposed();
            }

            run = RxJavaPlugins.onSchedule(run);

            ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
            // The ScheduledRunnable becomes the message's callback, so the Handler runs it when
            // the message comes due.
            Message message = Message.obtain(handler, scheduled);
            message.obj = this; // Used as token for batch disposal of this worker's runnables.
            handler.sendMessageDelayed(message, unit.toMillis(delay));

            // The worker may have been disposed while the message was being posted.
            if (disposed) {
                // The message carries the ScheduledRunnable as its callback, so removeCallbacks
                // drops it before it runs.
                handler.removeCallbacks(scheduled);
                return Disposables.disposed();
            }

            return scheduled;
        }

        @Override public boolean isDisposed() {
            return disposed;
        }

        @Override public void dispose() {
            // The flag is set before the removal, so a schedule call racing with this sees it in
            // its second check and removes its own message.
            disposed = true;
            handler.removeCallbacksAndMessages(this);
        }
    }

    public static final class ScheduledRunnable implements Runnable, Disposable {
        public final Handler handler;
        public final Runnable runnable;

        public volatile boolean disposed; // Tracked solely for isDisposed().

        public ScheduledRunnable(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        @Override public boolean isDisposed() {
            return disposed;
        }

        @Override public void dispose() {
            disposed = true;
            // This removes the task only while it is still pending; a task that has already
            // started runs to the end.
            handler.removeCallbacks(this);
        }

        /**
         * Errors from the task go to RxJavaPlugins.onError instead of propagating into the
         * Handler's thread.
         */
        @Override public void run() {
            try {
                runnable.run();
            } catch (Throwable t) {
                RxJavaPlugins.onError(t);
            }
        }
    }
}
