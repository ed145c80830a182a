/*
 * Redeem code callback: a backpack string on success, error and message on failure.
 */
package com.lordario.sdk.framework.listener;

public interface IUseRedeemCodeListener {
    public void onSuccess(String backpack);
    public void onFailed(String error,String message);
}
