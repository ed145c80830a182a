/*
 * Order replenish callback: nothing on success, a JSON string on failure.
 */
package com.lordario.sdk.framework.listener;

public interface IPurchaseReplenishOrderListener {
    public void onSuccess();
    public void onFailed(String jsonData);
}
