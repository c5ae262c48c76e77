// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name.
package com.google.android.gms.internal.ads;

import android.util.Log;

/** The SDK's log: errors go to the log under the tag "Ads". */
public final class Logger {
    private Logger() {
    }

    public static void error(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }
}
