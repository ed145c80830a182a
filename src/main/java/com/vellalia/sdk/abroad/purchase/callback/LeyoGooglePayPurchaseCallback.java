/*
 * Reports a finished billing flow: the Play purchase, a failure code with detail, or a
 * cancellation.
 */
package com.vellalia.sdk.abroad.purchase.callback;

import com.android.billingclient.api.Purchase;

/**
 * Result of a billing flow.
 */
public interface LeyoGooglePayPurchaseCallback {
    void onSuccess(Purchase purchase);
    void onFailed(int code, String detail);
    void onCancel();
}
