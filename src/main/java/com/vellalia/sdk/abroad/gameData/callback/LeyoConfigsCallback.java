/*
 * Reports two configuration strings on success, or an error message on failure.
 */
package com.vellalia.sdk.abroad.gameData.callback;

/**
 * Result of GameServerData.getConfigs.
 */
public interface LeyoConfigsCallback {
    void onSuccess(String key, String xmlKey);
    void onFailed(String errMsg);
}
