package com.vellalia.sdk.abroad.login.callback;

/**
 * Result of a Google or Facebook sign-in; success carries the account id.
 */
public interface LeyoThirdPartyLoginCallback {
    void onLoginSuccess(String userId);
    void onLoginFailed(String errorMsg);
}
