// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.UUID;

/** A full-screen interstitial ad. */
public abstract class InterstitialAd {
    /** Completes on the main thread with an ad, or with the error MobileAds.setFailLoads asks for. */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        // The request is ignored and nothing is fetched; MobileAds.loadErrorFor alone decides.
        new Handler(Looper.getMainLooper()).post(() -> {
            LoadAdError error = MobileAds.loadErrorFor(adUnitId);
            if (error != null) {
                loadCallback.onAdFailedToLoad(error);
            } else {
                loadCallback.onAdLoaded(new Loaded(adUnitId));
            }
        });
    }

    public abstract void show(Activity activity);

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void setOnPaidEventListener(OnPaidEventListener listener);

    public abstract ResponseInfo getResponseInfo();

    public abstract String getAdUnitId();

    /**
     * The loaded ad. show calls onAdShowedFullScreenContent and onAdImpression, then, posted on the
     * main thread, onAdDismissedFullScreenContent.
     */
    private static final class Loaded extends InterstitialAd {
        private final String adUnitId;
        private final ResponseInfo responseInfo = new ResponseInfo(UUID.randomUUID().toString());
        private FullScreenContentCallback callback;

        Loaded(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public void show(Activity activity) {
            FullScreenContentCallback shown = callback;
            // Without a callback nothing happens at all, while the SDK still shows the ad.
            if (shown == null) {
                return;
            }
            shown.onAdShowedFullScreenContent();
            shown.onAdImpression();
            // No screen appears; dismissal is posted at once, where the SDK waits for the user to
            // close the ad.
            new Handler(Looper.getMainLooper()).post(shown::onAdDismissedFullScreenContent);
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void setOnPaidEventListener(OnPaidEventListener listener) {
        }

        @Override
        public ResponseInfo getResponseInfo() {
            return responseInfo;
        }

        @Override
        public String getAdUnitId() {
            return adUnitId;
        }
    }
}
