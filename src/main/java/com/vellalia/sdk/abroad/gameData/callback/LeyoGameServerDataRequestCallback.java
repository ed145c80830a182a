package com.vellalia.sdk.abroad.gameData.callback;

import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;

/**
 * Result of a game data load.
 */
public interface LeyoGameServerDataRequestCallback {
    void onSuccess(LeyoRequestDataBean bean);
    void onFailed(String errMsg);
}
