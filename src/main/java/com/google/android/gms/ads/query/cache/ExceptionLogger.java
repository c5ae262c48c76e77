/*
 * A mapper that logs its input as an exception with an empty message and then maps it to null.
 */
package com.google.android.gms.ads.query.cache;

import com.google.android.gms.internal.ads.Logger;
import com.google.android.gms.internal.ads.Mapper;

public final class ExceptionLogger implements Mapper {

    public static final Mapper instance = new ExceptionLogger();

    @Override
    public final Object apply(Object nas) {
        // An input that is not an Exception fails this cast with a ClassCastException.
        Logger.error("", (Exception) nas);
        return null;
    }
}
