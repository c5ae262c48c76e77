/*
 * A factory whose create call returns a new TimedStringCache each time; getInstance hands back one
 * shared factory.
 */
package com.google.android.gms.ads.query.cache;

import com.google.android.gms.internal.ads.ObjectFactory;

public final class CacheFactory implements ObjectFactory {

    @Override
    public final Object create() {
        return new TimedStringCache();
    }

    public static CacheFactory getInstance() {
        return CacheFactoryHolder.getInstance();
    }
}
