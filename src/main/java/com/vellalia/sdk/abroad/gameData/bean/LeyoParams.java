/*
 * Read-only holder of four server strings set in the constructor, with a getter each and a
 * toString listing all four.
 */
package com.vellalia.sdk.abroad.gameData.bean;

/**
 * Common parameters configured on the server.
 */
public class LeyoParams {
    private String param;
    private String information;
    private String qq;
    private String email;

    public LeyoParams(String param, String information, String qq, String email) {
        this.param = param;
        this.information = information;
        this.qq = qq;
        this.email = email;
    }

    public String getParam() {
        return param;
    }

    public String getInformation() {
        return information;
    }

    public String getQQ() {
        return qq;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as "null", so toString does not throw on
        // missing values.
        return "LeyoParams{param=" + param + ", information=" + information + ", qq=" + qq + ", email=" + email + "}";
    }
}
