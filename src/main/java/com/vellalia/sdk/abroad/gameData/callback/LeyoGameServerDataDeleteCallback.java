package com.vellalia.sdk.abroad.gameData.callback;

/**
 * Result of a game data delete.
 */
public interface LeyoGameServerDataDeleteCallback {
    void onSuccess();
    void onFailed(String errMsg);
}
