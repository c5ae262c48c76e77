// Stand-in for Play services Tasks (com.google.android.gms.tasks.Task): plain, no network; every task is already complete.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** An already-completed task: it holds either a result or an exception. Listeners run on the main Looper. */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Like the real one, the listener is never called inline: it is posted to the main Looper. */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        if (exception != null) {
            // Real Task throws RuntimeExecutionException here, not IllegalStateException.
            throw new IllegalStateException("Task failed", exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
