// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name.
package com.google.android.gms.ads;

/** The ad unit an app open ad is requested for. */
public class AdConfig {
    private final String adUnitId;

    public AdConfig(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Stand-in only: read by the stand-in AppOpenLoader. */
    public String getAdUnitId() {
        return adUnitId;
    }
}
