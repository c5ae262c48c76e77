// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name.
package com.google.android.gms.internal.ads;

/** SDK-internal ad-click listener; AdListener subclasses satisfy it with their onAdClicked. */
public interface AdClickListener {
    void onAdClicked();
}
