// Stand-in for Firebase In-App Messaging (com.google.firebase.inappmessaging.FirebaseInAppMessaging): plain, no network; no message is ever shown.
package com.google.firebase.inappmessaging;

public class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();
    private volatile boolean automaticDataCollectionEnabled;

    private FirebaseInAppMessaging() {
    }

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutomaticDataCollectionEnabled(boolean enabled) {
        automaticDataCollectionEnabled = enabled;
    }
}
