/*
 * Callback for a game data version check: a JSON string on success, one error string on failure.
 */
package com.lordario.sdk.framework.listener;

public interface IGameDataRequestVersionListener {
    public void onSuccess(String jsonData);

    public void onFailed(String error);
}
