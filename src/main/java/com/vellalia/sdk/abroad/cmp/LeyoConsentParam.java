/*
 * Consent options built through Builder; the private constructor copies the test flag and hashed
 * id in build.
 */
package com.vellalia.sdk.abroad.cmp;

/**
 * Consent request options: test mode and the hashed id of the test device.
 */
public class LeyoConsentParam {
    public boolean isTestDevice;
    /**
     * Only read when isTestDevice is true, when LeyoGoogleCMP passes it into the UMP debug
     * settings.
     */
    public String testDeviceHashedId;

    private LeyoConsentParam(Builder builder) {
        isTestDevice = builder.isTestDevice;
        testDeviceHashedId = builder.testDeviceHashedId;
    }

    public static class Builder {
        private boolean isTestDevice;
        private String testDeviceHashedId;

        public Builder isTestDevice(boolean isTestDevice) {
            this.isTestDevice = isTestDevice;
            return this;
        }

        /**
         * A second call replaces the stored id rather than adding another one.
         */
        public Builder addTestDeviceHashedId(String testDeviceHashedId) {
            this.testDeviceHashedId = testDeviceHashedId;
            return this;
        }

        public LeyoConsentParam build() {
            return new LeyoConsentParam(this);
        }
    }
}
