// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads;

/** The error a failed ad load ends with. */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
