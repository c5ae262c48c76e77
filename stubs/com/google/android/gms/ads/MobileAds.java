// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Starts the SDK. Also holds the stand-in's one test switch, which makes ad loads fail. */
public class MobileAds {
    private static volatile boolean failLoads;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    /** Nothing to start: the listener is called on the main thread with an empty status. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(new InitializationStatus() {
                }));
    }

    /**
     * Stand-in test switch, not part of the SDK and called by no app code: while true, every ad
     * load (banner, native, interstitial) ends in onAdFailedToLoad with a no-fill error (code 3).
     */
    public static void setFailLoads(boolean fail) {
        failLoads = fail;
    }

    /**
     * Stand-in only, used by the stand-in loaders: the error a load of this ad unit ends with, or
     * null when it gets an ad. An empty ad unit id is an invalid request (code 1).
     */
    public static LoadAdError loadErrorFor(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new LoadAdError(1, "Invalid request: the ad unit id is empty.", "com.google.android.gms.ads");
        }
        if (failLoads) {
            return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
        }
        return null;
    }
}
