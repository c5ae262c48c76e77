package com.google.android.gms.ads.query.cache;

import com.google.android.gms.internal.ads.CacheConfig;

/**
 * Builds a {@link CacheResult} from a config and a filter.
 */
public interface CacheBuilder {
  /**
   * Returns a builder, so setters can be chained before build().
   */
  CacheBuilder setConfig(CacheConfig config);
  CacheBuilder setFilter(CacheFilter filter);

  CacheResult build();
}
