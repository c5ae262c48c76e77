/*
 * Relays native ad events from the ads SDK to a mediation native listener, passing the stored
 * adapter with each call. Custom template ads reach the listener as they are, while unified native
 * ads are first wrapped in UnifiedNativeAdMapper, which reads their assets. The generic
 * load-complete callback is dropped here, so a load reaches the listener only through the two
 * format-specific callbacks.
 */
package com.google.ads.mediation;

import com.google.android.gms.ads.mediation.MediationNativeListener;

/**
 * Forwards native ad listener events to the mediation listener, passing the adapter.
 */
public final class NativeListenerForwarder extends com.google.android.gms.ads.AdListener
        implements com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener, com.google.android.gms.ads.formats.NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener, com.google.android.gms.ads.formats.NativeCustomTemplateAd.OnCustomClickListener {
    public final AbstractAdViewAdapter adapter;
    public final MediationNativeListener listener;

    public NativeListenerForwarder(AbstractAdViewAdapter adapter,MediationNativeListener listener) {
        this.adapter=adapter;
        this.listener=listener;
    }

    @Override
    public final void onCustomTemplateAdLoaded(com.google.android.gms.ads.formats.NativeCustomTemplateAd ad) {
        // The template ad is passed through without wrapping, unlike the unified path below.
        this.listener.onAdLoaded(this.adapter, ad);
    }

    @Override
    public final void onCustomClick(com.google.android.gms.ads.formats.NativeCustomTemplateAd ad, String errorMessage) {
        // Both the ad and the string are forwarded unchanged.
        this.listener.onCustomClick(this.adapter, ad, errorMessage);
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
    public final void onAdImpression() {
        this.listener.onAdImpression(this.adapter);
    }

    /**
     * Left empty, so this event never reaches the listener, unlike onAdLoaded in BannerListenerForwarder.
     */
    @Override
    public final void onAdLoaded() {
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
    public final void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd unifiedNativeAd) {
        // A new mapper is built for each loaded ad, reading its assets once in the mapper
        // constructor.
        this.listener.onAdLoaded(this.adapter, new UnifiedNativeAdMapper(unifiedNativeAd));
    }
}
