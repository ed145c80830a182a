/*
 * Delivers the fetched LeyoRecordBean on success, or an error message when the request fails.
 */
package com.vellalia.sdk.abroad.gameData.callback;

import com.vellalia.sdk.abroad.gameData.bean.LeyoRecordBean;

/**
 * Result of GameServerData.getRecord.
 */
public interface LeyoRecordCallback {
    void onSuccess(LeyoRecordBean bean);
    void onFailed(String errMsg);
}
