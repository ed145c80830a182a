package com.vellalia.sdk.abroad.purchase.callback;

/**
 * Unconsumed orders as {"data":[...]}; called only when there are some.
 */
public interface LeyoQueryOrderCallback {
    void onResult(String data);
}
