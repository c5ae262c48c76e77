// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name.
package com.google.android.gms.internal.ads;

/** Creates an object on demand. */
public interface ObjectFactory {
    Object create();
}
