// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name.
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;

/** A loaded ad's response: its id, and the showing of the ad. */
public class AdResponse {
    private final String id;

    public AdResponse(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Shows the ad: calls onAdShowedFullScreenContent and onAdImpression, then, posted on the main
     * thread, onAdDismissedFullScreenContent. The stand-in earns nothing, so the paid listener is
     * never called.
     */
    public void show(Activity activity, FullScreenContentCallback callback, OnPaidEventListener paidListener) {
        if (callback == null) {
            return;
        }
        callback.onAdShowedFullScreenContent();
        callback.onAdImpression();
        new Handler(Looper.getMainLooper()).post(callback::onAdDismissedFullScreenContent);
    }
}
