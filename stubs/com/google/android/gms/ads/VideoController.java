// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads;

/** Controls the video of an ad. Stand-in ads carry no video. */
public final class VideoController {
    private VideoLifecycleCallbacks callbacks;

    /**
     * Stored but never called in this stub; the SDK calls them as the video plays.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public boolean hasVideoContent() {
        return false;
    }

    /** Video events; every method does nothing unless overridden. */
    public static abstract class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
