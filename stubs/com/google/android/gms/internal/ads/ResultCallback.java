// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name.
package com.google.android.gms.internal.ads;

/** Receives the outcome of an asynchronous result. */
public interface ResultCallback {
    void onSuccess(Object result);

    void onFailure(Throwable t);
}
