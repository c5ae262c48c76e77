/*
 * Abstract result type whose getResult yields a future of a Query.
 */
package com.google.android.gms.ads.query.cache;

import com.google.android.gms.internal.ads.ResultFuture;

public abstract class CacheResult {
    public abstract ResultFuture<Query> getResult();
}
