/*
 * Callback for common configs: type, sign, signType and JSON on success, only a JSON string on
 * failure.
 */
package com.lordario.sdk.framework.listener;

public interface IGetCommonConfigsListener {

    void onSuccess(String type, String sign, String signType, String jsonData);

    void onFailed(String jsonData);
}
