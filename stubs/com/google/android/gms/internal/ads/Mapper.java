// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name.
package com.google.android.gms.internal.ads;

/** Maps one value to another. */
public interface Mapper {
    Object apply(Object input);
}
