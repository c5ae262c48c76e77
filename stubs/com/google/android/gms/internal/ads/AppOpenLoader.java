// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.appopen.AppOpenAdLoadCallback;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import java.util.UUID;

import com.google.android.gms.ads.AdConfig;

/**
 * Loads one app open ad. The result is posted on the main thread: onAdLoaded with an ad that has a
 * fresh response id, or onAdFailedToLoad with the message of the error MobileAds.loadErrorFor gives
 * (an empty ad unit id, or the setFailLoads switch).
 */
public class AppOpenLoader {
    private final AdConfig config;

    public AppOpenLoader(Context context, AdConfig config, Object request) {
        this.config = config;
    }

    public void loadAd(AppOpenAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LoadAdError error = MobileAds.loadErrorFor(config == null ? null : config.getAdUnitId());
            if (error != null) {
                callback.onAdFailedToLoad(error.getMessage());
            } else {
                callback.onAdLoaded(new AppOpenAd(new AdResponse(UUID.randomUUID().toString())));
            }
        });
    }
}
