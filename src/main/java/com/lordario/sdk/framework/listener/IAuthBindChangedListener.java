/*
 * Callback for a bind change: openId and status on success, error and message on failure.
 */
package com.lordario.sdk.framework.listener;

public interface IAuthBindChangedListener {
    public void onSuccess(String openId, int status);

    public void onFailed(String error, String message);
}
