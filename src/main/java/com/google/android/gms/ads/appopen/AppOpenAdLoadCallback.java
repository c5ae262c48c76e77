package com.google.android.gms.ads.appopen;

import androidx.annotation.RecentlyNonNull;

/** AppOpenAdLoadCallback provides callback methods for use when loading an {@link AppOpenAd}. */
public abstract class AppOpenAdLoadCallback {
  /**
   * Called when the ad failed to load.
   *
   * @param loadAdError the error for why the ad failed to load.
   */
  public abstract void onAdFailedToLoad(@RecentlyNonNull String loadAdError);

  /**
   * Called when the ad was successfully loaded.
   *
   * @param appOpenAd the loaded ad.
   */
  public abstract void onAdLoaded(@RecentlyNonNull AppOpenAd appOpenAd);
}
