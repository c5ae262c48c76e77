package com.google.ads.mediation;

import androidx.annotation.RecentlyNonNull;

import com.google.ads.AdRequestError;

/** Listener that receives interstitial ad errors reported by a mediation adapter. */
@Deprecated
public interface MediationInterstitialListener {
  /** Called when an ad failed to load. */
  void onAdFailedToLoad(
          @RecentlyNonNull MediationInterstitialAdapter<?, ?> mediationInterstitialAdapter,
          @RecentlyNonNull AdRequestError errorCode);
}
