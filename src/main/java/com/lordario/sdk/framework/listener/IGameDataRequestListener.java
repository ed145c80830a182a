/*
 * Callback for fetched game data with its timestamp, md5 and type, or error and message.
 */
package com.lordario.sdk.framework.listener;

public interface IGameDataRequestListener {
    public void onSuccess(String data, long timestamp, String md5, String type);

    public void onFailed(String error, String message);
}
