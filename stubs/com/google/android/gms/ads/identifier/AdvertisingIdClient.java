// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/** Gives the device's advertising id: a random id made once and kept in memory. */
public class AdvertisingIdClient {
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    private AdvertisingIdClient() {
    }

    /**
     * Returns at once in this stub; the SDK call blocks and must not run on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(DEVICE_ID);
    }

    /** The advertising id. */
    public static final class Info {
        private final String id;

        private Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
