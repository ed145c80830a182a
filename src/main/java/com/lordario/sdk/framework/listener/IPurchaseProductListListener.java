/*
 * Product list callback carrying a JSON string on both success and failure.
 */
package com.lordario.sdk.framework.listener;

public interface IPurchaseProductListListener {
    public void onSuccess(String jsonData);

    public void onFailed(String jsonData);
}
