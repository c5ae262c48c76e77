// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoController;

/** A native ad of a custom format, read asset by asset. The stand-in never loads one. */
public interface NativeCustomFormatAd {
    void performClick(String assetName);

    void destroy();

    CharSequence getText(String assetName);

    NativeAd.Image getImage(String assetName);

    VideoController getVideoController();

    MediaView getVideoMediaView();
}
