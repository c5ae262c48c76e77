// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads.initialization;

/** Called once the SDK has started. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
