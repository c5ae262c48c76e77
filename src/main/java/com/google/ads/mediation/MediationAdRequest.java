package com.google.ads.mediation;

import android.location.Location;

import androidx.annotation.RecentlyNonNull;

import com.google.ads.Gender;

import java.util.Date;
import java.util.Set;

/** Targeting information for an ad request; only the location is kept. */
@Deprecated
public class MediationAdRequest {
  public final Location location;

  /**
   * Only location is stored. Birthday, gender, keywords and isTesting are discarded, so nothing
   * can read them back from this object.
   */
  public MediationAdRequest(
      @RecentlyNonNull Date birthday,
      @RecentlyNonNull Gender gender,
      @RecentlyNonNull Set<String> keywords,
      boolean isTesting,
      @RecentlyNonNull Location location) {

    this.location = location;
  }
}
