// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name.
package com.google.android.gms.internal.ads;

/**
 * Keys of the SDK's settings, each with the default value Settings hands back. The values are
 * the stand-in's own choice: a query cache holds at most 100 entries, each kept for one hour.
 */
public final class AdConfigKeys {
    public static final Key<Integer> MAX_SIZE = new Key<>("gads:query_map:max_size", 100);
    public static final Key<Long> EXPIRY = new Key<>("gads:query_map:expiry_ms", 3_600_000L);

    private AdConfigKeys() {
    }

    /** A setting's name and its default value. */
    public static final class Key<T> {
        public final String name;
        public final T defaultValue;

        public Key(String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }
    }
}
