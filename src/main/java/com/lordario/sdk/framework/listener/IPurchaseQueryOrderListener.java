/*
 * Order query callback; both outcomes carry a type string plus JSON.
 */
package com.lordario.sdk.framework.listener;

public interface IPurchaseQueryOrderListener {

    public void onSuccess(String type,String orderJsonData);

    public void onFailed(String type,String jsonData);

}
