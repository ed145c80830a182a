/*
 * Read-only view of a server binding: the four values are set in the constructor and only getters
 * follow.
 */
package com.vellalia.sdk.abroad.binding.bean;

/**
 * The binding the server keeps for a uid.
 */
public class LeyoBindingQueryBean {
    private boolean isBind;
    private String uid;
    private String thirdId;
    private int thirdType;

    /**
     * Values are stored as passed without checks, so a null uid or thirdId comes back from the
     * getters as null.
     */
    public LeyoBindingQueryBean(boolean isBind, String uid, String thirdId, int thirdType) {
        this.isBind = isBind;
        this.uid = uid;
        this.thirdId = thirdId;
        this.thirdType = thirdType;
    }

    public boolean isBind() {
        return isBind;
    }

    public String getUid() {
        return uid;
    }

    public String getThirdId() {
        return thirdId;
    }

    public int getThirdType() {
        return thirdType;
    }
}
