/*
 * Carries the ids for a binding request; the private constructor means instances come only from
 * Builder, which copies its three fields in build.
 */
package com.vellalia.sdk.abroad.binding.bean;

/**
 * Ids sent by bind_on and bind_change: the device uid, the third-party id and its type (LeyoAccountBinding.Param).
 */
public class LeyoBindingAccountParam {
    public String uid;
    public String thirdId;
    /**
     * thirdType is 0 when setThirdType is never called on the builder.
     */
    public int thirdType;

    private LeyoBindingAccountParam(Builder builder) {
        uid = builder.uid;
        thirdId = builder.thirdId;
        thirdType = builder.thirdType;
    }

    public static class Builder {
        private String uid;
        private String thirdId;
        private int thirdType;

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setThirdId(String thirdId) {
            this.thirdId = thirdId;
            return this;
        }

        public Builder setThirdType(int thirdType) {
            this.thirdType = thirdType;
            return this;
        }

        /**
         * Each build call makes a new object, so one builder can yield several params.
         */
        public LeyoBindingAccountParam build() {
            return new LeyoBindingAccountParam(this);
        }
    }
}
