/*
 * Builder-made lookup key for a save's version, with the same four fields as
 * LeyoBindingRequestDataParam: uid, game user id, third-party id and type. Only Builder.build
 * creates one, copying the fields.
 */
package com.vellalia.sdk.abroad.binding.bean;

/**
 * Identifies the game data whose version is looked up.
 */
public class LeyoGetGameDataVersionParam {
    public String uid;
    public String userId;
    public String thirdId;
    /**
     * type is 0 unless setType was called.
     */
    public int type;

    private LeyoGetGameDataVersionParam(Builder builder) {
        uid = builder.uid;
        userId = builder.userId;
        thirdId = builder.thirdId;
        type = builder.type;
    }

    public static class Builder {
        private String uid;
        private String userId;
        private String thirdId;
        private int type;

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setThirdId(String thirdId) {
            this.thirdId = thirdId;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Each call returns a new instance, so earlier params keep their values when the builder
         * is changed and built again.
         */
        public LeyoGetGameDataVersionParam build() {
            return new LeyoGetGameDataVersionParam(this);
        }
    }
}
