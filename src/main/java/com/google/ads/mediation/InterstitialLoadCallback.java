package com.google.ads.mediation;

import com.google.android.gms.ads.mediation.MediationInterstitialListener;

/**
 * Forwards interstitial load results to the mediation listener and stores the loaded ad
 * on the adapter.
 */
public final class InterstitialLoadCallback extends com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback {
    public final AbstractAdViewAdapter adapter;
    public final MediationInterstitialListener listener;

    public InterstitialLoadCallback(AbstractAdViewAdapter adapter, MediationInterstitialListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public final void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError adError) {
        this.listener.onAdFailedToLoad(this.adapter, adError);
    }

    @Override
    public final void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
        com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd = (com.google.android.gms.ads.interstitial.InterstitialAd) ad;
        // The ad is stored and given its callback before listener.onAdLoaded runs, so the listener already
        // sees mInterstitialAd set.
        this.adapter.mInterstitialAd = interstitialAd;
        interstitialAd.setFullScreenContentCallback(new InterstitialAdCallback(this.adapter, this.listener));
        this.listener.onAdLoaded(this.adapter);
    }
}
