// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name.
package com.google.android.gms.ads.internal;

import android.util.Log;

/** The SDK's service locator: the clock and the error logger. */
public final class Services {
    private static final Clock CLOCK = new Clock();
    private static final ErrorLogger LOGGER = new ErrorLogger();

    private Services() {
    }

    public static Clock clock() {
        return CLOCK;
    }

    public static ErrorLogger logger() {
        return LOGGER;
    }

    /** Wall-clock time. */
    public static final class Clock {
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }
    }

    /** Writes errors to the log under the tag "Ads". */
    public static final class ErrorLogger {
        public void error(Throwable throwable, String message) {
            Log.e("Ads", message, throwable);
        }
    }
}
