// Stand-in for the Intercom SDK (io.intercom.android.sdk.UserAttributes): plain, no network.
package io.intercom.android.sdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class UserAttributes {
    private final Map<String, Object> customAttributes;

    private UserAttributes(Map<String, Object> customAttributes) {
        this.customAttributes = Collections.unmodifiableMap(new LinkedHashMap<>(customAttributes));
    }

    public static final class Builder {
        private final Map<String, Object> customAttributes = new LinkedHashMap<>();

        public Builder() {
        }

        /**
         * Only custom attributes are taken here; the real Builder also has standard setters such
         * as withName and withEmail.
         */
        public Builder withCustomAttribute(String key, Object attribute) {
            customAttributes.put(key, attribute);
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(customAttributes);
        }
    }
}
