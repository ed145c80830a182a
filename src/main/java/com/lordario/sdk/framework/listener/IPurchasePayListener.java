/*
 * Payment callback: productId, token, orderId and JSON on success; productId and JSON on failure.
 */
package com.lordario.sdk.framework.listener;

public interface IPurchasePayListener {
    public void onSuccess(String productId, String token, String orderId, String jsonData);
    public void onFailed(String productId, String jsonData);
}
