// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads.admanager;

/** Receives app events sent by an ad. */
public interface AppEventListener {
    void onAppEvent(String name, String info);
}
