/*
 * Stores string values by key, each stamped with the clock time of its put, in a synchronized map
 * built on CacheEntryMap. A put adds the stamped value and then prunes expired entries.
 * getAndRemove returns a value once and then deletes it.
 */
package com.google.android.gms.ads.query.cache;

import android.util.Pair;

import java.util.Collections;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.google.android.gms.ads.internal.Services;
import com.google.android.gms.internal.ads.AdConfigKeys;
import com.google.android.gms.internal.ads.Settings;

/**
 * An expiring String cache. Each value is stored together with the time it was put.
 */
public final class TimedStringCache {
    public final long expiryMillis;
    public final int maxSize;

    public final Map<String, Pair<Long, String>> entries;

    public TimedStringCache() {
        // Both limits are read once here, so later changes to Settings do not reach a cache that
        // already exists.
        this.maxSize = Settings.instance().get(AdConfigKeys.MAX_SIZE);
        this.expiryMillis = Settings.instance().get(AdConfigKeys.EXPIRY);

        this.entries = Collections.synchronizedMap(new CacheEntryMap(this));
    }

    /**
     * Put an item into the cache.
     *
     * @param key the key associated to the value
     * @param value the value
     */
    public final synchronized void put(String key, String value) {
        entries.put(
                key,
                new Pair<>(Services.clock().currentTimeMillis(), value)
        );
        // Pruning happens only here, after a put, so getAndRemove can still return an entry that
        // has expired but has not yet been pruned.
        removeExpiredEntries();
    }

    public final synchronized String getAndRemove(String key) {
        final String nas;
        final Pair<Long, String> item = entries.get(key);

        // The result is null both for a missing key and for a key stored with a null value.
        if (item != null) {
            nas = item.second;
            entries.remove(key);

        } else {
            nas = null;
        }

        return nas;
    }

    public final synchronized void remove(String key) {
        entries.remove(key);
    }

    public final void removeExpiredEntries() {
        final long currentTime = Services.clock().currentTimeMillis();

        final Set<Map.Entry<String, Pair<Long, String>>> entries = this.entries.entrySet();

        try {
            final Iterator<Map.Entry<String, Pair<Long, String>>> iterator = entries.iterator();
            // stops at the first entry that has not expired yet
            while (iterator.hasNext()) {
                final Map.Entry<String, Pair<Long, String>> tokenEntry = iterator.next();
                // An entry expires only when it is strictly older than expiryMillis: with an
                // expiry of 1000 and a put at 5000, it is removed at 6001 but kept at 6000.
                if (currentTime - tokenEntry.getValue().first > expiryMillis) {
                    iterator.remove();

                } else {
                    // The scan stops at the first entry that has not expired, so any expired
                    // entries after it stay until a later put.
                    break;
                }
            }
        } catch (ConcurrentModificationException cme) {
            // A concurrent change during iteration is logged and swallowed, which leaves the cache
            // partly pruned.
            Services.logger().error(cme, "QueryJsonMap.removeExpiredEntries");
        }
    }

    public static int getMaxSize(TimedStringCache cache) {
        return cache.maxSize;
    }
}
