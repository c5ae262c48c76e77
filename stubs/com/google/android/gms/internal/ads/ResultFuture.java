// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name.
package com.google.android.gms.internal.ads;

/** A result that is delivered later (type only). */
public interface ResultFuture<T> {
}
