/*
 * Callback for an upload: timestamp and type on success, error and message on failure.
 */
package com.lordario.sdk.framework.listener;

public interface IGameDataUploadListener {
    public void onSuccess(long timestamp, String type);

    public void onFailed(String error, String message);
}
