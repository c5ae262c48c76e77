// Stand-in for the Google Mobile Ads SDK (plain, no network): a missing class of the SDK's query cache.
package com.google.android.gms.ads.query.cache;

/** A query a cache result delivers (type only). */
public class Query {
}
