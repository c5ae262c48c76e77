package ads.appopen;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import vendor.mobile.platform.services.ads.AdConfig;
import com.google.android.gms.ads.AdRequest;
import vendor.mobile.platform.services.impl.ads.AdResponse;
import vendor.mobile.platform.services.impl.ads.AppOpenLoader;

/**
 * An app open ad.
 */
public class AppOpenAd {
  public final AdResponse delegate;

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
}
