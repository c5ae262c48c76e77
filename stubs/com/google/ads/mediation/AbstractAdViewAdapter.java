// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.ads.mediation;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/** The AdMob mediation adapter; only the loaded interstitial it keeps. */
public abstract class AbstractAdViewAdapter {
    public InterstitialAd mInterstitialAd;
}
