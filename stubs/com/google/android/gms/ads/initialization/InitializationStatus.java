// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads.initialization;

/** The start status of the SDK; the stand-in reports nothing in it. */
public interface InitializationStatus {
}
