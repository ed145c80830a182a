package com.vellalia.sdk.abroad.purchase.callback;

import com.vellalia.sdk.abroad.purchase.bean.LeyoPurchaseBean;

/**
 * Result of LeyoPurchase.pay: the order is created, paid and verified, or failed, or cancelled.
 */
public interface LeyoPurchaseCallback {
    void onPurchaseSuccess(LeyoPurchaseBean purchaseBean);
    void onPurchaseFailed(String errMsg);
    void onPurchaseCancel();
}
