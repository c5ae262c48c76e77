// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads;

/** An ad request. It carries nothing: the stand-in loads the same placeholder for every request. */
public class AdRequest {
    protected AdRequest() {
    }

    /** The request as the loaders take it; the stand-in hands back this request itself. */
    public Object toRequest() {
        return this;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
