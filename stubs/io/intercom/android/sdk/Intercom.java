// Stand-in for the Intercom SDK (io.intercom.android.sdk.Intercom): plain, no network; the messenger is never opened.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

/** Keeps who is registered; the display calls only log, since there is no Intercom UI here. */
public class Intercom {
    private static final String TAG = "Intercom";
    private static final Intercom CLIENT = new Intercom();

    private volatile Application application;
    private volatile Registration registration;
    private volatile boolean unidentified;

    private Intercom() {
    }

    /**
     * Ignores apiKey and appId, which the real SDK needs to identify the app.
     */
    public static synchronized void initialize(Application application, String apiKey, String appId) {
        CLIENT.application = application;
    }

    /** Like the real one, this answers even before initialize; calls on it then do nothing. */
    public static Intercom client() {
        return CLIENT;
    }

    public void registerIdentifiedUser(Registration userRegistration) {
        registration = userRegistration;
        unidentified = false;
    }

    public void registerUnidentifiedUser() {
        registration = null;
        unidentified = true;
    }

    public void displayMessenger() {
        Log.i(TAG, "displayMessenger (stand-in: no messenger)");
    }

    public void displayMessageComposer(String initialMessage) {
        Log.i(TAG, "displayMessageComposer (stand-in: no messenger): " + initialMessage);
    }
}
