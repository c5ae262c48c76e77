// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

/** SDK-internal native ad view type (no public name); only tested with instanceof. */
public final class zzg extends View {
    private zzg(Context context) {
        super(context);
    }
}
