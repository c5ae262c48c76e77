package com.google.ads;

import androidx.annotation.RecentlyNonNull;


/** Ad size backed by a {@link com.google.android.gms.ads.AdSize}. */
@Deprecated
public final class AdSize {
  /** 320x50 ad size. */
  @RecentlyNonNull
  public static final AdSize BANNER = new AdSize(320, 50, "mb");

  /** 300x250 rectangle ad size. */
  @RecentlyNonNull
  public static final AdSize LARGE_RECTANGLE = new AdSize(300, 250, "as");

  /** 468x60 banner ad size. */
  @RecentlyNonNull
  public static final AdSize FULL_BANNER = new AdSize(468, 60, "as");


  /** 728x90 leaderboard ad size. */
  @RecentlyNonNull
  public static final AdSize LEADERBOARD = new AdSize(728, 90, "as");
  /** 160x600 skyscraper ad size. */
  @RecentlyNonNull
  public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600, "as");
  /**
   * Ad size built from the special values -1 (width) and -2 (height).
   */
  @RecentlyNonNull
  public static final AdSize FLUID = new AdSize(-1, -2, "mb");

  /**
   * Width, height, equals, hashCode and toString all delegate to impl, so two sizes are equal
   * exactly when their impl values are equal.
   */
  public final com.google.android.gms.ads.AdSize impl;

  /**
   * Construct an ad size with the specified width and height. The string argument is not used.
   *
   * @param width the width of the ad.
   * @param height the height of the ad.
   */
  public AdSize(int width, int height, String string) {
    // Because the label is dropped, a new AdSize(320, 50, "as") equals BANNER, which was built
    // with "mb".
    this(new com.google.android.gms.ads.AdSize(width, height));
  }

  /**
   * The width of this AdSize.
   *
   * @return the width.
   */
  public int getWidth() {
    return this.impl.getWidth();
  }

  /**
   * The height of this AdSize.
   *
   * @return the height.
   */
  public int getHeight() {
    return this.impl.getHeight();
  }

  @Override
  public boolean equals(@RecentlyNonNull Object other) {
    // Returns false for null and for any non-AdSize object.
    if (!(other instanceof AdSize)) {
      return false;
    }
    AdSize that = (AdSize) other;
    return this.impl.equals(that.impl);
  }

  @Override
  public int hashCode() {
    return this.impl.hashCode();
  }

  @Override
  @RecentlyNonNull
  public String toString() {
    return this.impl.toString();
  }

  /**
   * Keeps the given reference; the int constructor instead creates a new com.google.android.gms.ads.AdSize from its width and
   * height.
   */
  public AdSize(@RecentlyNonNull com.google.android.gms.ads.AdSize impl){
    this.impl =impl;
  }

}
