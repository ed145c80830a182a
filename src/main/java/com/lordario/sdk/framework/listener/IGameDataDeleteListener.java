/*
 * Callback for deleting game data: no payload on success, error and message on failure.
 */
package com.lordario.sdk.framework.listener;

public interface IGameDataDeleteListener {
    public void onSuccess();
    public void onFailed(String error, String message);
}
