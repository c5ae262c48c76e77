// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads;

/** Events of a full-screen ad being shown; every method does nothing unless overridden. */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
