/*
 * Builder-made param; the private constructor means only Builder.build creates one, copying the
 * login md5 and the paid flag.
 */
package com.vellalia.sdk.abroad.gameData.bean;

/**
 * Login md5 and paid flag sent by GameServerData.setRecord.
 */
public class LeyoRecordParam {
    public String mLoginMd5;
    /**
     * mIsPay is false when setIsPay is not called, and mLoginMd5 is null when setLoginMd5 is not
     * called.
     */
    public boolean mIsPay;

    private LeyoRecordParam(Builder builder) {
        mLoginMd5 = builder.mLoginMd5;
        mIsPay = builder.mIsPay;
    }

    public static class Builder {
        private String mLoginMd5;
        private boolean mIsPay;

        public Builder setLoginMd5(String mLoginMd5) {
            this.mLoginMd5 = mLoginMd5;
            return this;
        }

        public Builder setIsPay(boolean mIsPay) {
            this.mIsPay = mIsPay;
            return this;
        }

        public LeyoRecordParam build() {
            return new LeyoRecordParam(this);
        }
    }
}
