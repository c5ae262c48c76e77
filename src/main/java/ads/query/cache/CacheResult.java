package ads.query.cache;

import vendor.mobile.platform.services.impl.ads.ResultFuture;

/**
 * Result whose value is delivered asynchronously through a future.
 */
public abstract class CacheResult {
    public abstract ResultFuture<Query> getResult();
}
