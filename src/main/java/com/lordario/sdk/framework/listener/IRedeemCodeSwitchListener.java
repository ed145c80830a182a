/*
 * Redeem code switch callback with no arguments on either outcome.
 */
package com.lordario.sdk.framework.listener;

public interface IRedeemCodeSwitchListener {
    public void onSuccess();
    public void onFailed();
}
