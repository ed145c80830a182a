/*
 * Delivers the fetched LeyoParams on success, or an error message when the request fails.
 */
package com.vellalia.sdk.abroad.gameData.callback;

import com.vellalia.sdk.abroad.gameData.bean.LeyoParams;

/**
 * Result of GameServerData.getParams.
 */
public interface LeyoParamsCallback {
    void onSuccess(LeyoParams leyoParams);
    void onFailed(String errMsg);
}
