// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads.mediation;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.AdError;

/** Receives the events of a mediated banner; onAppEvent stands for the SDK-internal app-event method. */
public interface MediationBannerListener {
    void onAdLoaded(AbstractAdViewAdapter adapter);

    void onAdFailedToLoad(AbstractAdViewAdapter adapter, AdError adError);

    void onAdOpened(AbstractAdViewAdapter adapter);

    void onAdClosed(AbstractAdViewAdapter adapter);

    void onAdClicked(AbstractAdViewAdapter adapter);

    void onAppEvent(AbstractAdViewAdapter adapter, String name, String info);
}
