/*
 * A mapper that reads the nas field of a JSONObject as a string.
 */
package com.google.android.gms.ads.query.cache;

import org.json.JSONObject;

import com.google.android.gms.internal.ads.Mapper;

public final class NasJsonParser implements Mapper {

    public final static Mapper instance = new NasJsonParser();

    @Override
    public final Object apply(Object in) {
        // optString returns a default instead of throwing when the key is absent.
        return ((JSONObject) in).optString("nas");
    }
}
