// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads;

/** The media (image or video) of a native ad. */
public interface MediaContent {
}
