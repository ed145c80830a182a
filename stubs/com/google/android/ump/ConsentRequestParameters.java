/* Stand-in for the User Messaging Platform's ConsentRequestParameters. */
package com.google.android.ump;

public class ConsentRequestParameters {
    private final ConsentDebugSettings consentDebugSettings;

    private ConsentRequestParameters(ConsentDebugSettings consentDebugSettings) {
        this.consentDebugSettings = consentDebugSettings;
    }

    /** The debug settings, or null outside test mode. */
    public ConsentDebugSettings getConsentDebugSettings() {
        return consentDebugSettings;
    }

    /**
     * This builder takes only debug settings, unlike the User Messaging Platform's, which also
     * takes an under-age-of-consent tag.
     */
    public static final class Builder {
        private ConsentDebugSettings consentDebugSettings;

        public Builder setConsentDebugSettings(ConsentDebugSettings consentDebugSettings) {
            this.consentDebugSettings = consentDebugSettings;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(consentDebugSettings);
        }
    }
}
