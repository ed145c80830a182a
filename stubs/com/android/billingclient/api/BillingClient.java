/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which
 * needs the Play Store on a device. One in-memory store serves every client: products exist only
 * when a test registers them, and a billing flow ends USER_CANCELED unless a test set the next
 * flow paid. Callbacks arrive on the main looper, as from the Play Store.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, ProductDetails> PRODUCTS = new LinkedHashMap<>();
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static boolean nextFlowPaid;
    private static int setupResponseCode;
    private static int orderCount;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Test control: a one-time product the store sells. */
    public static void registerProduct(String productId, String name, String title, long priceMicros, String currency) {
        PRODUCTS.put(productId, new ProductDetails(productId, name, title, priceMicros, currency));
    }

    /** Test control: the next billing flow is paid instead of cancelled. */
    public static void setNextFlowPaid() {
        nextFlowPaid = true;
    }

    /** Test control: the response code every setup finishes with (OK unless set). */
    public static void setSetupResponseCode(int code) {
        setupResponseCode = code;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing, and build checks nothing; the real builder throws when pending purchases
         * were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * Only reports the code set by setSetupResponseCode; onBillingServiceDisconnected is never
     * called, while the real client calls it when the Play Store connection drops.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        int code = setupResponseCode;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(code, code == BillingResponseCode.OK ? "" : "Billing service unavailable on device.")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails details = PRODUCTS.get(product.productId);
            if (details != null) {
                found.add(details);
            }
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * params is ignored, so every owned purchase comes back whatever product type is asked for;
     * the real client filters by type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>(OWNED);
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }

    /**
     * Shows the purchase sheet; the user's answer reaches the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        if (!PRODUCTS.containsKey(details.getProductId())) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item unavailable.");
        }
        if (!nextFlowPaid) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled."), null));
            return new BillingResult(BillingResponseCode.OK, "");
        }
        nextFlowPaid = false;
        String receipt = receipt(details, params);
        Purchase purchase = new Purchase(receipt, sign(receipt));
        OWNED.add(purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean removed = OWNED.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        BillingResult result = removed ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
        main.post(() -> responseListener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    private String receipt(ProductDetails details, BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.3300-" + (++orderCount));
            json.put("packageName", context.getPackageName());
            json.put("productId", details.getProductId());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            json.put("obfuscatedProfileId", params.obfuscatedProfileId);
            json.put("quantity", 1);
            json.put("acknowledged", false);
            return json.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A Base64 SHA-256 digest of the receipt, not an RSA signature as Google Play returns, so it
     * fails any check against the app's public key.
     */
    private static String sign(String receipt) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(receipt.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
