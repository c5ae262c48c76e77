package com.google.ads;

import androidx.annotation.RecentlyNonNull;

/** Error object that describes an error that has occurred during an ad request. */
public enum AdRequestError {
  /** Indicates that the request was unsuccessful due to an invalid ad request. */
  @RecentlyNonNull
  INVALID_REQUEST("Invalid Ad request."),

  /**
   * Indicates that the request was successful, but no ad was returned due to lack of ad inventory.
   */
  @RecentlyNonNull
  NO_FILL("Ad request successful, but no ad returned due to lack of ad inventory."),

  /** Indicates that there was a network error. */
  @RecentlyNonNull
  NETWORK_ERROR("A network error occurred."),

  /** Something happened internally. */
  @RecentlyNonNull
  INTERNAL_ERROR("There was an internal error.");


  public final String message;

  private AdRequestError(String message) {
    this.message = message;
  }

  /**
   * Returns the readable message, not the constant name, so logging or string concatenation shows
   * the text. Use name() for the identifier.
   */
  @RecentlyNonNull
  @Override
  public String toString() {
    return message;
  }
}
