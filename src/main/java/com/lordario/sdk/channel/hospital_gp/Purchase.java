/*
 * Bridges the framework's purchase interface to the LeyoPurchase SDK: it initializes billing with
 * retries, turns a JSON map of product ids into a product list, starts payments, and recovers
 * unfinished orders. Each SDK callback is relayed to the matching listener held by SdkManager,
 * posted to the UI thread and skipped when no listener is registered. getProductList fills the
 * micro-price map and currency that pay later reads to report purchase value to FacebookManager,
 * so prices are tracked only for products in the latest successful fetch. queryOrder hands each
 * returned order to replenishOrder before notifying its own listener.
 */
package com.lordario.sdk.channel.hospital_gp;

import android.app.Activity;
import android.os.Handler;

import com.android.billingclient.api.ProductDetails;
import com.lordario.sdk.channel.hospital_gp.facebook.FacebookManager;
import com.lordario.sdk.channel.hospital_gp.utils.Constant;
import com.lordario.sdk.framework.SdkManager;
import com.lordario.sdk.framework.base.IPurchaseBase;
import com.lordario.sdk.framework.utils.ActivityUtils;
import com.lordario.sdk.framework.utils.LogUtils;
import com.vellalia.sdk.abroad.purchase.LeyoPurchase;
import com.vellalia.sdk.abroad.purchase.bean.LeyoPurchaseBean;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseInitCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase implements IPurchaseBase {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile Purchase instance;

    private Purchase() {
    }

    /**
     * The unsynchronized null test skips locking once the instance exists, and the second test
     * inside the lock stops two threads that both saw null from each building one.
     */
    public static Purchase getInstance() {
        if (instance == null) {
            synchronized (Purchase.class) {
                if (instance == null) {
                    instance = new Purchase();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Activity activity) {
        LogUtils.log("start purchase initial");
        initPurchase(activity);
    }

    /**
     * Price in micros per product id from the last successful product fetch; cleared and rebuilt
     * on each one, read by pay.
     */
    private Map<String, Long> m_microPriceMap = new HashMap<>();
    /**
     * Currency code of the last product processed in that fetch, sent with every tracked purchase
     * whatever product was bought.
     */
    private String m_currency;
    /**
     * Failed init attempts so far; set back to 0 once failure is reported, so a later init starts
     * a fresh round of retries.
     */
    private int m_retryCount = 0;

    /**
     * Success is relayed at once; each failure retries after one second. Trace: failures with the
     * count at 0, 1 and 2 each bump it and repost, the fourth failure sees 3, resets it and calls
     * onFailed, so four attempts in all.
     */
    private void initPurchase(Activity activity) {
        LeyoPurchase.getInstance().initSDK(activity, new LeyoPurchaseInitCallback() {
            @Override
            public void onSuccess() {
                LogUtils.log("leyo sdk purchase initial success");
                if (SdkManager.getInstance().getPurchaseInitializeListener() != null) {
                    // Uses the activity passed to init rather than the framework's current one;
                    // the listener is fetched again when the runnable runs.
                    activity.runOnUiThread(() -> SdkManager.getInstance().getPurchaseInitializeListener().onSuccess());
                }
            }

            @Override
            public void onFailed(String errMsg) {
                if (m_retryCount == 3) {
                    m_retryCount = 0;
                    LogUtils.log("leyo sdk purchase initial failed, already tried 3 times, now execute onFailed callback. errMsg: " + errMsg);
                    if (SdkManager.getInstance().getPurchaseInitializeListener() != null) {
                        activity.runOnUiThread(() -> SdkManager.getInstance().getPurchaseInitializeListener().onFailed(errMsg));
                    }
                    return;
                }
                LogUtils.log("leyo sdk purchase initial failed, start try again, errMsg: " + errMsg);
                m_retryCount++;
                long failedTryTimeoutMillis = TimeUnit.SECONDS.toMillis(1L);
                // new Handler() binds to the looper of the thread running this callback, so that
                // thread must have one for the retry to be scheduled.
                new Handler().postDelayed(() -> initPurchase(activity), failedTryTimeoutMillis);
            }
        });
    }

    @Override
    public void getProductList(String jsonList) {
        LogUtils.log("start pull product list, jsonList: " + jsonList);
        try {
            // The input is a JSON object whose values are the product ids and whose keys are
            // ignored, e.g. {"a":"gem_1","b":"gem_2"} asks for [gem_1, gem_2]; invalid JSON falls
            // to the outer catch and reports the parse-error constant.
            JSONObject jsonObject = new JSONObject(jsonList);
            List<String> productList = new ArrayList<>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String productId = jsonObject.optString(key);
                productList.add(productId);
            }
            LogUtils.log("the product list array is : " + productList.toString());
            LeyoPurchase.getInstance().pullProductInfoList(productList, new LeyoGooglePayProductListCallback() {
                @Override
                public void onSuccess(List<ProductDetails> productDetails) {
                    // A null list and an empty list are reported as separate failures, each with
                    // its own constant.
                    if (productDetails == null) {
                        String errMsg = Constant.LEYO_SDK_GET_PRODUCT_LIST_IS_NULL;
                        LogUtils.log("leyo sdk get product list failed, errMsg: " + errMsg);
                        if (SdkManager.getInstance().getPurchaseProductListListener() != null) {
                            ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getPurchaseProductListListener().onFailed(errMsg));
                        }
                        return;
                    }
                    if (productDetails.size() == 0) {
                        String errMsg = Constant.LEYO_SDK_GET_PRODUCT_LIST_SIZE_IS_EMPTY;
                        LogUtils.log("leyo sdk get product list failed, errMsg: " + errMsg);
                        if (SdkManager.getInstance().getPurchaseProductListListener() != null) {
                            ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getPurchaseProductListListener().onFailed(errMsg));
                        }
                        return;
                    }
                    LogUtils.log("leyo sdk get product list success, productList.size(): " + productDetails.size());
                    // Cleared only after a non-empty result, so a failed fetch keeps the prices
                    // from the previous one.
                    m_microPriceMap.clear();
                    try {
                        JSONObject productsJson = new JSONObject();
                        for (ProductDetails product : productDetails) {
                            JSONObject productJson = new JSONObject();
                            String productId = product.getProductId();
                            // A product without one-time offer details throws here; the catch
                            // below then reports the parse-error constant and no success is sent.
                            String formattedPrice = product.getOneTimePurchaseOfferDetails().getFormattedPrice();
                            String priceCurrencyCode = product.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                            // Micros to units: 4990000 becomes 4.99.
                            double price = product.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0d;
                            String productName = product.getName();
                            String productTitle = product.getTitle();
                            productJson.put("formattedPrice", formattedPrice);
                            productJson.put("currencyCode", priceCurrencyCode);
                            productJson.put("productName", productName);
                            productJson.put("productTitle", productTitle);
                            productJson.put("numberPrice", parseDoubleToString(price));
                            // Keyed by product id, so a repeated id keeps only its last entry in
                            // both the JSON and the price map.
                            productsJson.put(productId, productJson);
                            m_microPriceMap.put(productId, product.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                            // Overwritten per product, so after the loop it holds the last
                            // product's currency.
                            m_currency = product.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                        }
                        if (SdkManager.getInstance().getPurchaseProductListListener() != null) {
                            // The success payload is an object keyed by product id, each value
                            // holding formatted price, currency code, name, title and the numeric
                            // price as a string.
                            ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getPurchaseProductListListener().onSuccess(productsJson.toString()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        String errMsg = Constant.LEYO_SDK_PARSE_PRODUCT_LIST_JSON_ERROR;
                        if (SdkManager.getInstance().getPurchaseProductListListener() != null) {
                            ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getPurchaseProductListListener().onFailed(errMsg));
                        }
                    }
                }

                @Override
                public void onFailed(String errMsg) {
                    LogUtils.log("leyo sdk get product list failed, errMsg: " + errMsg);
                    if (SdkManager.getInstance().getPurchaseProductListListener() != null) {
                        ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getPurchaseProductListListener().onFailed(errMsg));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (SdkManager.getInstance().getPurchaseProductListListener() != null) {
                ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getPurchaseProductListListener().onFailed(Constant.LEYO_SDK_PARSE_PRODUCT_LIST_JSON_ERROR));
            }
        }
    }

    /**
     * Drops a zero fraction through the long cast: 5.0 gives "5", while 4.99 has a remainder and
     * stays "4.99".
     */
    private String parseDoubleToString(double d) {
        return d % 1.0d == 0.0d ? String.valueOf((long) d) : String.valueOf(d);
    }

    @Override
    public void pay(String[] params) {
        LogUtils.log("start calling pay, params: " + Arrays.toString(params));
        // params[0] is the product id and params[1] a decimal price; with fewer than two entries
        // it returns without any callback, and a non-numeric price makes parseDouble throw out of
        // this method.
        if (params.length < 2) {
            return;
        }
        final String productId = params[0];
        double price = Double.parseDouble(params[1]);
        LeyoPurchase.getInstance().pay(productId, price, new LeyoPurchaseCallback() {
            @Override
            public void onPurchaseSuccess(LeyoPurchaseBean purchaseBean) {
                String purchasedProductId = purchaseBean.getProductId();
                String orderId = purchaseBean.getOrderId();
                LogUtils.log(String.format("leyo sdk purchase success, productId: %s, orderId: %s", purchasedProductId, orderId));
                if (SdkManager.getInstance().getPurchasePayListener() != null) {
                    // The original JSON and signature are read from LeyoPurchase when the
                    // UI-thread runnable runs, not when this callback fires.
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getPurchasePayListener().onSuccess(purchasedProductId, orderId, getOriginalJson(), getSignature()));
                }
                try {
                    // Looks up the requested id rather than the purchased one; nothing is tracked
                    // unless the latest product fetch included it, and tracking errors are caught
                    // so they do not reach the SDK callback.
                    Long microPrice = m_microPriceMap.get(productId);
                    if (microPrice != null) {
                        FacebookManager.getInstance().trackPurchaseEvent(microPrice, m_currency);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPurchaseFailed(String errMsg) {
                LogUtils.log("leyo sdk purchase failed, errMsg: " + errMsg);
                if (SdkManager.getInstance().getPurchasePayListener() != null) {
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getPurchasePayListener().onFailed(productId, errMsg));
                }
            }

            @Override
            public void onPurchaseCancel() {
                // Cancel goes through the same onFailed as a real failure, so listeners can tell
                // them apart only by this constant message.
                String errMsg = Constant.LEYO_SDK_PURCHASE_CANCEL;
                LogUtils.log("leyo sdk purchase failed, errMsg: " + errMsg);
                if (SdkManager.getInstance().getPurchasePayListener() != null) {
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getPurchasePayListener().onFailed(productId, errMsg));
                }
            }
        });
    }

    @Override
    public void queryOrder() {
        LogUtils.log("start calling queryOrder");
        LeyoPurchase.getInstance().queryOrder(data -> {
            LogUtils.log("leyo sdk query order success, data: " + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Expects a top-level "data" array; getString needs product_id, order_id, amount
                // and sign in every entry, and a missing key throws, ending the loop with earlier
                // orders already handled and later ones skipped.
                JSONArray dataArray = jsonObject.getJSONArray("data");
                for (int index = 0; index < dataArray.length(); index++) {
                    String productId = dataArray.getJSONObject(index).getString("product_id");
                    String orderId = dataArray.getJSONObject(index).getString("order_id");
                    String amount = dataArray.getJSONObject(index).getString("amount");
                    String sign = dataArray.getJSONObject(index).getString("sign");
                    // Consumes first, which replenishOrder does only when its listener is set,
                    // then tells the query listener even when nothing was consumed.
                    replenishOrder(orderId, productId);
                    if (SdkManager.getInstance().getPurchaseQueryOrderListener() != null) {
                        ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getPurchaseQueryOrderListener().onSuccess(productId, orderId));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void replenishOrder(String orderId, String productId) {
        LogUtils.log("start calling replenish order, orderId: " + orderId);
        // Without a replenish-order listener registered, this returns without consuming the order.
        if (SdkManager.getInstance().getPurchaseReplenishOrderListener() == null) {
            return;
        }
        // The replenish listener only gates this call; it is not invoked here, and the consume
        // result is not relayed.
        LeyoPurchase.getInstance().consume(orderId);
    }

    /**
     * Both helpers return whatever LeyoPurchase holds at call time and feed only the pay success
     * listener.
     */
    private String getOriginalJson() {
        return LeyoPurchase.getInstance().getOriginalJson();
    }

    private String getSignature() {
        return LeyoPurchase.getInstance().getSignature();
    }
}
