package com.vellalia.sdk.abroad.gameData.callback;

import com.vellalia.sdk.abroad.gameData.bean.LeyoUploadDataBean;

/**
 * Result of a game data save.
 */
public interface LeyoGameServerDataUploadCallback {
    void onSuccess(LeyoUploadDataBean bean);
    void onFailed(String errMsg);
}
