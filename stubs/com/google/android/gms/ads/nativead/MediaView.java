// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

/** The view that plays the video of a native ad. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
