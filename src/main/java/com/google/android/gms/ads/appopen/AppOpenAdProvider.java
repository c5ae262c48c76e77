package com.google.android.gms.ads.appopen;

import androidx.annotation.RecentlyNonNull;

/**
 * Deprecated provider of {@link AppOpenAd}s.
 */
@Deprecated
public class AppOpenAdProvider {

  /**
   * Not supported; always throws.
   */
  @RecentlyNonNull
  public AppOpenAd getAd() {
    // Throwing null raises a NullPointerException at this point.
    throw null;
  }

}
