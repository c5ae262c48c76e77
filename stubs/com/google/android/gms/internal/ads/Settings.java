// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name.
package com.google.android.gms.internal.ads;

/** The SDK's settings. No server sends any, so every key reads as its default value. */
public final class Settings {
    private static final Settings INSTANCE = new Settings();

    private Settings() {
    }

    public static Settings instance() {
        return INSTANCE;
    }

    public <T> T get(AdConfigKeys.Key<T> key) {
        return key.defaultValue;
    }
}
