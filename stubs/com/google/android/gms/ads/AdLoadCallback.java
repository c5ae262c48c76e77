// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads;

/** The result of a full-screen ad load; both methods do nothing unless overridden. */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
