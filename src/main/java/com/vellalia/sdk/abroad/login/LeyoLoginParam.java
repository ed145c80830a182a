/*
 * Login request assembled through the nested Builder, which copies its two fields on build. A
 * field that is never set keeps its default: loginType 0 and uid null.
 */
package com.vellalia.sdk.abroad.login;

/**
 * Login type (1 device, 2 Facebook, 4 Google) and the device uid.
 */
public class LeyoLoginParam {
    public int loginType;
    public String uid;

    private LeyoLoginParam(Builder builder) {
        loginType = builder.loginType;
        uid = builder.uid;
    }

    public static class Builder {
        private int loginType;
        private String uid;

        public Builder setLoginType(int loginType) {
            this.loginType = loginType;
            return this;
        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        /**
         * Each call makes a new object, so later setter calls don't change one already built.
         */
        public LeyoLoginParam build() {
            return new LeyoLoginParam(this);
        }
    }
}
