// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/** A native ad, shown through a nativetemplates TemplateView. */
public abstract class NativeAd {
    public abstract void setOnPaidEventListener(OnPaidEventListener listener);

    public abstract void destroy();

    public abstract ResponseInfo getResponseInfo();

    /** Receives a loaded native ad. */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /** An image asset of a native ad. */
    public static abstract class Image {
        public abstract Drawable getDrawable();
    }
}
