/*
 * Login callback: openId, token, expiry and id on success; on failure the error is an int code,
 * unlike the other listeners.
 */
package com.lordario.sdk.framework.listener;

public interface IAuthLoginListener {
    public void onSuccess(String openId, String token, long expire, int id);

    public void onFailed(int error, String message);
}
