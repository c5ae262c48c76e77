/*
 * Turns full-screen content events of a loaded interstitial into listener calls with the adapter
 * attached. InterstitialLoadCallback attaches it when an ad loads.
 */
package com.google.ads.mediation;

import com.google.android.gms.ads.mediation.MediationInterstitialListener;

/**
 * Forwards interstitial ad display events to the mediation listener, passing the adapter.
 */
public final class InterstitialAdCallback extends com.google.android.gms.ads.FullScreenContentCallback {
    public final AbstractAdViewAdapter adapter;
    public final MediationInterstitialListener listener;

    public InterstitialAdCallback(AbstractAdViewAdapter adapter, MediationInterstitialListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        // Dismissal of the full-screen content is reported as onAdClosed, and showing it as
        // onAdOpened.
        this.listener.onAdClosed(this.adapter);
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        this.listener.onAdOpened(this.adapter);
    }
}
