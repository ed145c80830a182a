package com.vellalia.sdk.abroad.gameData.bean;

/**
 * Login md5 and paid flag kept by the server.
 */
public class LeyoRecordBean {
    private String loginMd5;
    private boolean isPay;

    public LeyoRecordBean(String loginMd5, boolean isPay) {
        this.loginMd5 = loginMd5;
        this.isPay = isPay;
    }

    public String getLoginMd5() {
        return loginMd5;
    }

    public boolean isPay() {
        return isPay;
    }
}
