/*
 * Purchase initialisation callback: no payload on success, a JSON string on failure.
 */
package com.lordario.sdk.framework.listener;

public interface IPurchaseInitializeListener {
    void onSuccess();
    void onFailed(String jsonData);
}
