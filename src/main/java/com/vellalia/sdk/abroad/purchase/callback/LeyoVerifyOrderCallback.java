package com.vellalia.sdk.abroad.purchase.callback;

/**
 * Result of a server receipt check.
 */
public interface LeyoVerifyOrderCallback {
    void onVerifySuccess(String productId, String orderId);
    void onVerifyFailed(String reason);
}
