/*
 * Builder-made upload request: the save text in gameData, its version string and the two ids it
 * belongs to. The private constructor means only Builder.build creates one, copying all four
 * fields.
 */
package com.vellalia.sdk.abroad.binding.bean;

/**
 * Game data saved for a uid and a game user id, with its version.
 */
public class LeyoBindingUploadDataParam {
    public String uid;
    public String userId;
    public String gameData;
    /**
     * ver is kept as a string and is not parsed or compared here.
     */
    public String ver;

    private LeyoBindingUploadDataParam(Builder builder) {
        uid = builder.uid;
        userId = builder.userId;
        gameData = builder.gameData;
        ver = builder.ver;
    }

    public static class Builder {
        private String uid;
        private String userId;
        private String gameData;
        private String ver;

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setGameData(String gameData) {
            this.gameData = gameData;
            return this;
        }

        public Builder setVer(String ver) {
            this.ver = ver;
            return this;
        }

        /**
         * Unset fields arrive as null; build checks nothing, so a missing gameData or ver is not
         * caught here.
         */
        public LeyoBindingUploadDataParam build() {
            return new LeyoBindingUploadDataParam(this);
        }
    }
}
