package com.google.ads.mediation;

import androidx.annotation.RecentlyNonNull;

import com.google.ads.AdRequestError;

/** Listener that receives banner ad errors reported by a mediation adapter. */
@Deprecated
public interface MediationBannerListener {
  /** Called when an ad failed to load. */
  void onAdFailedToLoad(
          @RecentlyNonNull MediationBannerAdapter<?, ?> mediationBannerAdapter,
          @RecentlyNonNull AdRequestError errorCode);
}
