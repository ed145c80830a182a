package com.vellalia.sdk.abroad.purchase.callback;

/**
 * Result of a server order creation; success carries the order id.
 */
public interface LeyoCreateOrderCallback {
    void onSuccess(String orderId);
    void onFailed(String errMsg);
}
