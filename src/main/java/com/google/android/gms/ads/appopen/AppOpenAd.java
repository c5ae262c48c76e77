package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.ads.AdConfig;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.internal.ads.AdResponse;
import com.google.android.gms.internal.ads.AppOpenLoader;

/**
 * An app open ad.
 */
public class AppOpenAd {
  public final AdResponse delegate;
  private FullScreenContentCallback fullScreenContentCallback;
  private OnPaidEventListener onPaidEventListener;

  /**
   * Load an app open ad.
   *
   * @param context the context used for ad loading.
   * @param config the config for the ad being requested.
   * @param request the request used to load the ad, may be null.
   * @param loadCallback methods that will be invoked when the ad is successfully loaded or fails to
   *     load.
   */
  public static void load(
      @RecentlyNonNull Context context,
      @RecentlyNonNull AdConfig config,
      AdRequest request,
      @RecentlyNonNull AppOpenAdLoadCallback loadCallback) {
    // A null request is passed on as null instead of being converted; the result arrives through
    // loadCallback.
    new AppOpenLoader(
            context, config, request == null ? null : request.toRequest())
        .loadAd(loadCallback);
  }

  public AppOpenAd(AdResponse client) {
    // Response ids and other data are read from this wrapped response.
    this.delegate = client;
  }

  /**
   * Return the response id of this app open ad.
   */
  @RecentlyNonNull
  public String getResponseId() {
    // The id comes directly from the wrapped response.
    return delegate.id();
  }

  /**
   * Sets a {@link FullScreenContentCallback} for this app open ad.
   */
  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    this.fullScreenContentCallback = callback;
  }

  /**
   * Sets a {@link OnPaidEventListener} for this app open ad.
   */
  public void setOnPaidEventListener(OnPaidEventListener listener) {
    this.onPaidEventListener = listener;
  }

  /**
   * Show the app open ad; its events go to the {@link FullScreenContentCallback}.
   *
   * @param activity the activity the ad is shown over.
   */
  public void show(@RecentlyNonNull Activity activity) {
    delegate.show(activity, fullScreenContentCallback, onPaidEventListener);
  }
}
