// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.UUID;

/**
 * Loads native ads. A load completes on the main thread: onNativeAdLoaded with a placeholder ad,
 * or the AdListener's onAdFailedToLoad.
 */
public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeAdListener = builder.nativeAdListener;
        this.adListener = builder.adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // Ignores the request and makes no network call, unlike the SDK; only
        // MobileAds.loadErrorFor decides the outcome.
        new Handler(Looper.getMainLooper()).post(() -> {
            LoadAdError error = MobileAds.loadErrorFor(adUnitId);
            if (error != null) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(error);
                }
            } else if (nativeAdListener != null) {
                nativeAdListener.onNativeAdLoaded(new PlaceholderNativeAd());
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    /** The loaded native ad; a TemplateView shows it as a placeholder. */
    private static final class PlaceholderNativeAd extends NativeAd {
        private final ResponseInfo responseInfo = new ResponseInfo(UUID.randomUUID().toString());

        /**
         * The listener is dropped, so onPaidEvent never fires, unlike a real served ad.
         */
        @Override
        public void setOnPaidEventListener(OnPaidEventListener listener) {
        }

        @Override
        public void destroy() {
        }

        @Override
        public ResponseInfo getResponseInfo() {
            return responseInfo;
        }
    }
}
