/*
 * Callback for binding an account: openId and nickname on success, error and message otherwise.
 */
package com.lordario.sdk.framework.listener;

public interface IAuthBindListener {
    public void onSuccess(String openId, String nickname);

    public void onFailed(String error, String message);
}
