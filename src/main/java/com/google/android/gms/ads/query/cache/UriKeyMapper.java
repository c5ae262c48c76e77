package com.google.android.gms.ads.query.cache;

import android.net.Uri;

import com.google.android.gms.internal.ads.Mapper;

/**
 * A mapper that looks up its String input against the stored Uri through the static
 * QueryHelper.findUri method.
 */
public final class UriKeyMapper implements Mapper {
    public final Uri uri;

    public UriKeyMapper(QueryHelper queryHelper, Uri uri) {
        this.uri = uri;
    }

    @Override
    public final Object apply(Object k) {
        return QueryHelper.findUri(uri, (String) k);
    }
}
