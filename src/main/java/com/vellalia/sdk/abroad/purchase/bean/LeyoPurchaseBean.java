/*
 * Carries the product id and order id the server returned when it verified a purchase, set once in
 * the constructor.
 */
package com.vellalia.sdk.abroad.purchase.bean;

/**
 * A paid and verified purchase.
 */
public class LeyoPurchaseBean {
    private String productId;
    private String orderId;

    public LeyoPurchaseBean(String productId, String orderId) {
        this.productId = productId;
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }
}
