package com.vellalia.sdk.abroad.redeemCode.callback;

/**
 * Switch state of the redeem code feature: 1 is on, anything else off.
 */
public interface LeyoRedeemCodeSwitchCallback {
    void onResult(int switchState);
}
