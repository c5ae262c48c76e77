// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads;

/** Receives the value an ad earned. */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
