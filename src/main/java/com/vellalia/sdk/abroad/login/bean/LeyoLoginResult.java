package com.vellalia.sdk.abroad.login.bean;

/**
 * A game server login: the user id, ban flag, server time and status, with the device uid and
 * the id the login used (the Google or Facebook id for those logins).
 */
public class LeyoLoginResult {
    private String userId;
    private int isBan;
    private long curTimes;
    private int status;
    private String uid;
    private String thirdId;

    public LeyoLoginResult(String userId, int isBan, long curTimes, int status, String uid, String thirdId) {
        this.userId = userId;
        this.isBan = isBan;
        this.curTimes = curTimes;
        this.status = status;
        this.uid = uid;
        this.thirdId = thirdId;
    }

    public String getUserId() {
        return userId;
    }

    public int getIsBan() {
        return isBan;
    }

    public long getCurTimes() {
        return curTimes;
    }

    public String getUid() {
        return uid;
    }

    public String getThirdId() {
        return thirdId;
    }
}
