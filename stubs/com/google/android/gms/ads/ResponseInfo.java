// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads;

/** What the (stand-in) ad server answered: a response id and the adapter that served the ad. */
public final class ResponseInfo {
    private final String responseId;

    /** Stand-in only: the loaders build it with a fresh response id. */
    public ResponseInfo(String responseId) {
        this.responseId = responseId;
    }

    /**
     * A fixed name in this stub; the SDK names the adapter that served the ad.
     */
    public String getMediationAdapterClassName() {
        return "com.google.ads.mediation.admob.AdMobAdapter";
    }

    public String getResponseId() {
        return responseId;
    }
}
