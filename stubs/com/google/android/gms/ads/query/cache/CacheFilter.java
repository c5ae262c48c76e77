// Stand-in for the Google Mobile Ads SDK (plain, no network): a missing class of the SDK's query cache.
package com.google.android.gms.ads.query.cache;

/** The filter a cache is built with (type only). */
public class CacheFilter {
}
