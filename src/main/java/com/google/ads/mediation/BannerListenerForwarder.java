/*
 * Adapts banner ad events from the ads SDK into calls on a mediation banner listener, passing the
 * stored adapter as the first argument of each call. It is both an AdListener and an app event
 * listener, so one object can be registered for lifecycle, click and app event callbacks. Both
 * fields are set once in the constructor.
 */
package com.google.ads.mediation;

import com.google.android.gms.internal.ads.AdClickListener;

/** Forwards ad listener events to the mediation listener, passing the adapter. */
public final class BannerListenerForwarder extends com.google.android.gms.ads.AdListener implements com.google.android.gms.ads.admanager.AppEventListener, AdClickListener {
    public final AbstractAdViewAdapter adapter;
    public final com.google.android.gms.ads.mediation.MediationBannerListener listener;

    public BannerListenerForwarder(AbstractAdViewAdapter adapter, com.google.android.gms.ads.mediation.MediationBannerListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public final void onAdClosed() {
        this.listener.onAdClosed(this.adapter);
    }

    @Override
    public final void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
        this.listener.onAdFailedToLoad(this.adapter, error);
    }

    @Override
    public final void onAdLoaded() {
        this.listener.onAdLoaded(this.adapter);
    }

    @Override
    public final void onAdOpened() {
        this.listener.onAdOpened(this.adapter);
    }

    @Override
    public final void onAdClicked() {
        this.listener.onAdClicked(this.adapter);
    }

    @Override
    public final void onAppEvent(String s, String s2) {
        // The two strings are passed on unchanged and in the same order.
        this.listener.onAppEvent(this.adapter, s, s2);
    }
}
