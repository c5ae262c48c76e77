// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name.
package com.google.android.gms.internal.ads;

/** The configuration a query cache is built with; the stand-in carries nothing. */
public class CacheConfig {
}
