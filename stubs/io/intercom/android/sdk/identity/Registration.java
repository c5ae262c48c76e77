// Stand-in for the Intercom SDK (io.intercom.android.sdk.identity.Registration): plain, no network.
package io.intercom.android.sdk.identity;

import io.intercom.android.sdk.UserAttributes;

/**
 * Only a user id and attributes are kept here; the real Registration also takes an email through
 * withEmail.
 */
public class Registration {
    private String userId;
    private UserAttributes attributes;

    private Registration() {
    }

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Registration withUserAttributes(UserAttributes userAttributes) {
        this.attributes = userAttributes;
        return this;
    }
}
