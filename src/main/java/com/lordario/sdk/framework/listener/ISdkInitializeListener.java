/*
 * SDK initialisation callback: nothing on success, a code string on failure.
 */
package com.lordario.sdk.framework.listener;

public interface ISdkInitializeListener {
    public void onSuccess();
    public void onFailed(String code);
}
