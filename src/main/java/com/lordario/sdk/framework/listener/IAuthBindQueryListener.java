/*
 * Callback for a bind query: status, platform, openId and id on success, or error and message.
 */
package com.lordario.sdk.framework.listener;

public interface IAuthBindQueryListener {
    public void onSuccess(boolean status, String platform, String openId, int id);

    public void onFailed(String error, String message);
}
