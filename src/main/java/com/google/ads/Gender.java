package com.google.ads;

import androidx.annotation.RecentlyNonNull;

/** Gender constants. */
public enum Gender {
  /** Indicates an unknown gender. */
  @RecentlyNonNull
  UNKNOWN,


  /** Indicates a male gender. */
  @RecentlyNonNull
  MALE,


  /** Indicates a female gender. */
  @RecentlyNonNull
  FEMALE;

  /**
   * ordinal() follows declaration order: UNKNOWN 0, MALE 1, FEMALE 2. Reordering the constants
   * changes it.
   */
  private Gender() {

  }
}
