// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads;

import android.content.Context;

/** An AdMob banner view. */
public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
