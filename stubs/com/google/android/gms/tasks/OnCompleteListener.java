// Stand-in for Play services Tasks (com.google.android.gms.tasks.OnCompleteListener): plain, no network.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
