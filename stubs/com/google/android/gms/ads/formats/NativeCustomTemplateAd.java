// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads.formats;

/** The older custom-format native ad. The stand-in never loads one. */
public interface NativeCustomTemplateAd {
    /** Receives a loaded custom-template ad. */
    interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    /** Receives a click on an asset of a custom-template ad. */
    interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }
}
