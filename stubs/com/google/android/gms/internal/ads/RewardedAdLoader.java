// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name.
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.UUID;

/**
 * Loads one rewarded ad. The result is posted on the main thread: onAdLoaded with an ad, or
 * onAdFailedToLoad with the error MobileAds.loadErrorFor gives (an empty ad unit id fails with
 * code 1).
 */
public class RewardedAdLoader {
    private final String adUnitId;

    public RewardedAdLoader(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void load(Object request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LoadAdError error = MobileAds.loadErrorFor(adUnitId);
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(new Loaded(adUnitId));
            }
        });
    }

    /**
     * The loaded ad. show calls onAdShowedFullScreenContent and onAdImpression, gives the reward
     * (1 "reward"), then, posted on the main thread, calls onAdDismissedFullScreenContent.
     */
    private static final class Loaded extends RewardedAd {
        private final String adUnitId;
        private final ResponseInfo responseInfo = new ResponseInfo(UUID.randomUUID().toString());
        private FullScreenContentCallback callback;

        Loaded(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity, OnUserEarnedRewardListener onRewardedListener) {
            FullScreenContentCallback shown = callback;
            if (shown != null) {
                shown.onAdShowedFullScreenContent();
                shown.onAdImpression();
            }
            if (onRewardedListener != null) {
                // Fixed 1 "reward" given at once; the real reward comes from the ad unit's setup.
                onRewardedListener.onUserEarnedReward(new RewardItem() {
                    @Override
                    public int getAmount() {
                        return 1;
                    }

                    @Override
                    public String getType() {
                        return "reward";
                    }
                });
            }
            if (shown != null) {
                new Handler(Looper.getMainLooper()).post(shown::onAdDismissedFullScreenContent);
            }
        }

        /**
         * Drops the listener, so no paid event ever fires; the real ad calls it with an
         * impression's earnings.
         */
        @Override
        public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        }

        @Override
        public String getAdUnitId() {
            return adUnitId;
        }

        @Override
        public ResponseInfo getResponseInfo() {
            return responseInfo;
        }
    }
}
