// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads.mediation;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

/** Receives the events of a mediated native ad. */
public interface MediationNativeListener {
    void onAdLoaded(AbstractAdViewAdapter adapter, UnifiedNativeAdMapper mapper);

    void onAdLoaded(AbstractAdViewAdapter adapter, NativeCustomTemplateAd ad);

    void onCustomClick(AbstractAdViewAdapter adapter, NativeCustomTemplateAd ad, String assetName);

    void onAdFailedToLoad(AbstractAdViewAdapter adapter, AdError adError);

    void onAdOpened(AbstractAdViewAdapter adapter);

    void onAdClosed(AbstractAdViewAdapter adapter);

    void onAdImpression(AbstractAdViewAdapter adapter);

    void onAdClicked(AbstractAdViewAdapter adapter);
}
