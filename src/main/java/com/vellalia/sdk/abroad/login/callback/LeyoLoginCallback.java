package com.vellalia.sdk.abroad.login.callback;

import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;

/**
 * Result of a login with the game server.
 */
public interface LeyoLoginCallback {
    void onLoginSuccess(LeyoLoginResult leyoLoginResult);
    void onLoginFailed(int errCode, String errMsg);
}
