/*
 * A mapper that looks up its String input in the stored key list through the static
 * QueryHelper.findKey method.
 */
package com.google.android.gms.ads.query.cache;

import java.util.List;

import com.google.android.gms.internal.ads.Mapper;

public final class ListKeyMapper implements Mapper {
    public final List keys;

    public ListKeyMapper(QueryHelper queryHelper, List keys) {
        this.keys = keys;
    }

    @Override
    public final Object apply(Object k) {
        return QueryHelper.findKey(keys, (String) k);
    }
}
