package com.vellalia.sdk.abroad.redeemCode.callback;

/**
 * Result of a redeem code use; success carries the backpack.
 */
public interface LeyoRedeemCodeCallback {
    void onSuccess(String backpack);
    void onFailed(String errCode, String errMsg);
}
