// Stand-in for Firebase (com.google.firebase.FirebaseApp): plain, no network.
package com.google.firebase;

import android.content.Context;

/** Holds the app Context given at initializeApp; the other Firebase stand-ins read it from here. */
public class FirebaseApp {
    private static volatile FirebaseApp instance;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Like the real one, a second call keeps the first instance. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new FirebaseApp(app != null ? app : context);
        }
        return instance;
    }

    /** Used by the stand-ins; throws, like the real one, before initializeApp. */
    public static FirebaseApp getInstance() {
        FirebaseApp app = instance;
        if (app == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process."
                    + " Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return app;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
