// Stand-in for the Google Mobile Ads SDK (plain, no network): a missing class of the SDK's query cache.
package com.google.android.gms.ads.query.cache;

import android.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The entries of a TimedStringCache: key to (time put, value). It keeps insertion order, so the
 * oldest entry comes first (removeExpiredEntries stops at the first fresh one), and it drops the
 * oldest entry once it holds more than the cache's max size.
 */
public final class CacheEntryMap extends LinkedHashMap<String, Pair<Long, String>> {
    private final TimedStringCache cache;

    public CacheEntryMap(TimedStringCache cache) {
        this.cache = cache;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, Pair<Long, String>> eldest) {
        return size() > TimedStringCache.getMaxSize(cache);
    }
}
