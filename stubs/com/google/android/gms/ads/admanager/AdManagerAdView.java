// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

/** An Ad Manager banner view. */
public final class AdManagerAdView extends BaseAdView {
    public AdManagerAdView(Context context) {
        super(context);
    }

    /** The stand-in serves the first of the allowed sizes. */
    public void setAdSizes(AdSize... adSizes) {
        setAdSize(adSizes.length == 0 ? null : adSizes[0]);
    }
}
