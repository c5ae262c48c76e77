// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads.formats;

import android.view.View;

import java.util.WeakHashMap;

/** Holds the asset views of a native ad; SDK-internal field name kept as called. */
public final class NativeAdViewHolder {
    /** The holder registered for each container view. */
    public static WeakHashMap<View, NativeAdViewHolder> a = new WeakHashMap<>();

    private NativeAdViewHolder() {
    }
}
