// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.ads.mediation;

/** The legacy interstitial mediation adapter type. */
public interface MediationInterstitialAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {
}
