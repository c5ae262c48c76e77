// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.ads.mediation;

/** The legacy banner mediation adapter type. */
public interface MediationBannerAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {
}
