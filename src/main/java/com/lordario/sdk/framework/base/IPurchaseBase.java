/*
 * Channel purchase operations: initialise with an Activity, list products, pay, query and
 * replenish orders.
 */
package com.lordario.sdk.framework.base;

import android.app.Activity;

public interface IPurchaseBase {
    public void init(Activity activity);
    public void getProductList(String productIds);
    public void pay(String[] payConfigs);
    public void queryOrder();
    public void replenishOrder(String playerId,String json);
}
