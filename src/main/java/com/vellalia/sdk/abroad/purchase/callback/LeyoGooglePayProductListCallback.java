package com.vellalia.sdk.abroad.purchase.callback;

import com.android.billingclient.api.ProductDetails;
import java.util.List;

/**
 * Result of a product details pull.
 */
public interface LeyoGooglePayProductListCallback {
    void onSuccess(List<ProductDetails> productDetails);
    void onFailed(String errMsg);
}
