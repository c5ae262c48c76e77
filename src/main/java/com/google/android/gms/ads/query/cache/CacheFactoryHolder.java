/*
 * Holds the single shared CacheFactory, which is created when this class initializes.
 */
package com.google.android.gms.ads.query.cache;

public final class CacheFactoryHolder {

    public final static CacheFactory instance = new CacheFactory();

    public static CacheFactory getInstance() {
        return instance;
    }
}
