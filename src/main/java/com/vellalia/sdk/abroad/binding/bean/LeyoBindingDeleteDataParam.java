/*
 * Builder-made request holding the device uid and game user id; the private constructor leaves
 * Builder.build as the only way to get one.
 */
package com.vellalia.sdk.abroad.binding.bean;

/**
 * Identifies the game data to delete.
 */
public class LeyoBindingDeleteDataParam {
    public String uid;
    public String userId;

    private LeyoBindingDeleteDataParam(Builder builder) {
        uid = builder.uid;
        userId = builder.userId;
    }

    public static class Builder {
        private String uid;
        private String userId;

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * A field never set on the builder stays null here.
         */
        public LeyoBindingDeleteDataParam build() {
            return new LeyoBindingDeleteDataParam(this);
        }
    }
}
