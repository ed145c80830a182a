package com.vellalia.sdk.abroad.purchase.callback;

/**
 * Result of the billing client setup.
 */
public interface LeyoPurchaseInitCallback {
    void onSuccess();
    void onFailed(String errMsg);
}
