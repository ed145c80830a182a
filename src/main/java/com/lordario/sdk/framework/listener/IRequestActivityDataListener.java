/*
 * Activity data callback: a data string on success, a message on failure.
 */
package com.lordario.sdk.framework.listener;

public interface IRequestActivityDataListener {
    void onSuccess(String data);

    void onFailed(String msg);
}
