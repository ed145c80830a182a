/*
 * Drives an in-app purchase from start to finish by chaining the payment server and Google Play
 * billing. The server issues an order id, billing charges for the product under that order and
 * user, and the server then checks the receipt. Before the check, the order and receipt are
 * written to a JSON array in shared preferences. They are removed only after verification
 * succeeds, so an order whose check fails or never returns stays stored. Order queries and
 * consumption pass straight to the server wrapper. Every call uses the activity given to initSDK,
 * or CoreManager's activity when none was given.
 */
package com.vellalia.sdk.abroad.purchase;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.vellalia.sdk.abroad.core.CoreManager;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.purchase.bean.LeyoPurchaseBean;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseInitCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyOrderCallback;
import com.vellalia.sdk.abroad.purchase.googlepay.LeyoGooglePay;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.abroad.utils.SPUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In-app purchase: Google Play billing (LeyoGooglePay) joined with the payment server
 * (LeyoGameServerPurchase). A purchase is an order created on the server, a billing flow that
 * names that order, and a server check of the receipt. Prices are in cents.
 */
public class LeyoPurchase {
    /**
     * Preference key under which all pending orders live as one JSON array string.
     */
    private static final String LOCAL_ORDERS_SAVE = "leyo_purchase_local_orders";
    private static LeyoPurchase instance;

    /**
     * Set only by initSDK. While it is null, getActivity falls back to CoreManager's activity.
     */
    private Activity mActivity;
    /**
     * Receipt and signature of the last verified purchase.
     */
    private String mOriginalJson = "";
    /**
     * Both stay empty until the first successful verification, and each later one overwrites them.
     */
    private String mSignature = "";

    public static LeyoPurchase getInstance() {
        if (instance == null) {
            synchronized (LeyoPurchase.class) {
                if (instance == null) {
                    instance = new LeyoPurchase();
                }
            }
        }
        return instance;
    }

    public void initSDK(Activity activity, LeyoPurchaseInitCallback callback) {
        mActivity = activity;
        LeyoGooglePay.getInstance().init(activity, callback);
    }

    public void pullProductInfoList(List<String> productList, LeyoGooglePayProductListCallback callback) {
        LeyoGooglePay.getInstance().pullProductInfoList(productList, callback);
    }

    /**
     * createOrder, then the billing flow for that order, then verifyOrder of its receipt. The
     * pending order is kept locally until the server has verified it.
     */
    public void pay(String productId, double priceCents, LeyoPurchaseCallback callback) {
        // Resolved once, so the whole create, pay and verify chain uses the same activity.
        Activity activity = getActivity();
        LeyoGameServerPurchase.getInstance().createOrder(activity, productId, priceCents, new LeyoCreateOrderCallback() {
            @Override
            public void onSuccess(String orderId) {
                String userId = LeyoGameServerLogin.getInstance().getLoginUserId();
                // Billing gets the server's order id and the logged-in user id, which ties the
                // Play purchase to the server order.
                LeyoGooglePay.getInstance().pay(productId, priceCents, orderId, userId, new LeyoGooglePayPurchaseCallback() {
                    @Override
                    public void onSuccess(Purchase purchase) {
                        verify(activity, productId, orderId, purchase, callback);
                    }

                    @Override
                    public void onFailed(int code, String detail) {
                        // Billing failures and cancels are reported to the server against the
                        // order, with the code or "cancel" as the reason. A failed createOrder has
                        // no order to report.
                        LeyoGameServerPurchase.getInstance().failOrderEvent(activity, String.valueOf(code), orderId, detail);
                        if (callback != null) {
                            callback.onPurchaseFailed(detail);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LeyoGameServerPurchase.getInstance().failOrderEvent(activity, "cancel", orderId, "user canceled");
                        if (callback != null) {
                            callback.onPurchaseCancel();
                        }
                    }
                });
            }

            @Override
            public void onFailed(String errMsg) {
                LeyoLogUtil.logE("LeyoPurchase createOrder failed: " + errMsg);
                if (callback != null) {
                    callback.onPurchaseFailed(errMsg);
                }
            }
        });
    }

    private void verify(Activity activity, String productId, String orderId, Purchase purchase, LeyoPurchaseCallback callback) {
        String receipt = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        // Stored before the server call, so the receipt stays on the device if the app dies or the
        // check fails.
        saveLocalOrders(productId, orderId, receipt, signature);
        LeyoGameServerPurchase.getInstance().verifyOrder(activity, productId, orderId, receipt, signature, new LeyoVerifyOrderCallback() {
            @Override
            public void onVerifySuccess(String verifiedProductId, String verifiedOrderId) {
                // Removal matches the product and order id passed to verify, not the ids the
                // server echoes back.
                deleteLocalOrders(productId, orderId, receipt, signature);
                mOriginalJson = receipt;
                mSignature = signature;
                if (callback != null) {
                    callback.onPurchaseSuccess(new LeyoPurchaseBean(verifiedProductId, verifiedOrderId));
                }
            }

            @Override
            public void onVerifyFailed(String reason) {
                // The stored order is left in place here.
                if (callback != null) {
                    callback.onPurchaseFailed(reason);
                }
            }
        });
    }

    public void queryOrder(LeyoQueryOrderCallback callback) {
        LeyoGameServerPurchase.getInstance().queryOrder(getActivity(), callback);
    }

    public void consume(String orderId) {
        LeyoGameServerPurchase.getInstance().consume(getActivity(), orderId);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    /**
     * Keeps an order whose receipt the server has not verified yet, as one JSON array in SPUtil.
     */
    public void saveLocalOrders(String productId, String orderId, String receipt, String signature) {
        try {
            JSONArray orders = readLocalOrders();
            JSONObject order = new JSONObject();
            order.put("product_id", productId);
            order.put("order_id", orderId);
            order.put("receipt", receipt);
            order.put("signature", signature);
            // Entries are appended. An order saved twice appears twice, and deleteLocalOrders
            // later removes both copies.
            orders.put(order);
            SPUtil.setStringSP(getActivity(), LOCAL_ORDERS_SAVE, orders.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the kept order with this product and order id.
     */
    public void deleteLocalOrders(String productId, String orderId, String receipt, String signature) {
        try {
            JSONArray orders = readLocalOrders();
            JSONArray kept = new JSONArray();
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                // Keeps every entry except those whose product_id and order_id both match, so all
                // duplicates go. For example, order A of product p is removed, but order A of
                // product q stays.
                if (!(productId.equals(order.optString("product_id")) && orderId.equals(order.optString("order_id")))) {
                    kept.put(order);
                }
            }
            SPUtil.setStringSP(getActivity(), LOCAL_ORDERS_SAVE, kept.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONArray readLocalOrders() throws Exception {
        String saved = SPUtil.getStringSP(getActivity(), LOCAL_ORDERS_SAVE);
        // An empty stored string starts a new array. Otherwise the stored text must parse as a
        // JSON array, or the caller's catch drops the operation.
        return saved.isEmpty() ? new JSONArray() : new JSONArray(saved);
    }

    private Activity getActivity() {
        return mActivity != null ? mActivity : CoreManager.getInstance().getActivity();
    }
}
