/*
 * Wraps the Play Billing client as a process-wide singleton that connects to the store, loads
 * in-app product details, launches purchases and consumes them after delivery. Callers run init,
 * then pullProductInfoList, then pay, because each step relies on state the one before sets: the
 * connected flag, then the cached product list. Results arrive through one
 * PurchasesUpdatedListener and through queryPurchases, which runs after a successful connect and
 * on ITEM_ALREADY_OWNED. Both paths pass each purchase to handlePurchase, which routes it to
 * purchaseSuccess or purchaseFail. Stored callbacks are one-shot and cleared once they fire, so
 * only the latest pay or pull receives a result.
 */
package com.vellalia.sdk.abroad.purchase.googlepay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.vellalia.sdk.abroad.analytics.AnalyticsManager;
import com.vellalia.sdk.abroad.purchase.LeyoGameServerPurchase;
import com.vellalia.sdk.abroad.purchase.LeyoPurchase;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseInitCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyOrderCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.abroad.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class LeyoGooglePay {

    private static LeyoGooglePay m_Inst;
    /**
     * Only gates the verbose log of the product details response.
     */
    private boolean m_IsDebug = true;
    private Activity mActivity;
    private boolean m_IsInited = false;
    /**
     * Set true only by an OK setup result and false on disconnect; it gates pullProductInfoList
     * and the reconnect in the purchase listener.
     */
    private boolean m_IsClientConnected = false;

    // 客户端连接google商店
    private BillingClient m_BillingClient;
    /**
     * Kept in a field so the same listener can be passed again when the purchase listener restarts
     * a dropped connection.
     */
    private BillingClientStateListener m_BillingClientStateListener;

    // 商品相关
    private List<ProductDetails> m_ProductList = null;
    /**
     * Last id list passed to pullProductInfoList; getProductInfo reuses it to retry loading when
     * no product list is cached.
     */
    private List<String> m_CacheNeedPullProductList = null;

    private LeyoGooglePayProductListCallback m_PullProductCallback = null;
    private LeyoGooglePayPurchaseCallback m_PurchaseCallback = null;
    private LeyoPurchaseInitCallback mLeyoPurchaseInitCallback = null;

    /**
     * Price from the latest pay call, divided by 100 before it is sent to analytics.
     */
    private double mPrice = 0;
    /**
     * Set when queryPurchases finds owned purchases; it lets one PENDING purchase from that batch
     * through to delivery.
     */
    private boolean isHandlePending = false;


    /**
     * Lazily creates the single instance on first call; all billing state lives in it.
     */
    public static LeyoGooglePay getInstance() {
        if (m_Inst == null) {
            m_Inst = new LeyoGooglePay();
        }
        return m_Inst;
    }


    /**
     * Only the first call connects; later calls are logged and ignored unless a failed setup has
     * cleared m_IsInited. The activity serves as the billing client context, the billing flow host
     * and the preference store context.
     */
    public void init(Activity activity, LeyoPurchaseInitCallback callback) {
        if (m_IsInited) {
            LeyoLogUtil.logE("重复初始化");
            return;
        }
        m_IsInited = true;
        mActivity = activity;
        mLeyoPurchaseInitCallback = callback;
        connectGooglePay();
    }

    /**
     * 链接GooglePay 客户端
     */
    private void connectGooglePay() {
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int response_code = billingResult.getResponseCode();
                String bug_msg = billingResult.getDebugMessage();
                LeyoLogUtil.logI("onPurchasesUpdated code = " + response_code + ", msg = " + bug_msg);
                // A successful update delivers every purchase in the list, since a single flow may
                // report more than one.
                if (response_code == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                } else if (response_code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // The product is already owned, so owned purchases are reloaded and delivered
                    // or consumed instead of failing the pay.
                    queryPurchases();
                } else if (response_code == BillingClient.BillingResponseCode.USER_CANCELED) {
                    purchaseCancel();
                } else {
                    // Any other code fails the pending pay; if the service is down the connection
                    // is restarted with the stored state listener.
                    purchaseFail(response_code, bug_msg);
                    if (!m_IsClientConnected) {
                        m_BillingClient.startConnection(m_BillingClientStateListener);
                    }
                }
            }
        };
        // The client is built before the state listener exists, so that listener is created next
        // and passed to startConnection last.
        m_BillingClient = BillingClient.newBuilder(mActivity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // setup google pay client connection listener
        m_BillingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                m_IsClientConnected = false;
                LeyoLogUtil.logE("connectGooglePay: onBillingServiceDisconnected");
                // The init callback still set here means setup never reported, so init fails;
                // after a success the callback is null and a disconnect is only logged.
                if (mLeyoPurchaseInitCallback != null) {
                    mLeyoPurchaseInitCallback.onFailed("onBillingServiceDisconnected");
                    mLeyoPurchaseInitCallback = null;
                }
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String msg = billingResult.getDebugMessage();
                LeyoLogUtil.logI("connectGooglePay: onBillingSetupFinished responseCode: " + responseCode);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The flag is set before the init callback runs, so a caller may pull products
                    // from inside onSuccess.
                    m_IsClientConnected = true;
                    if (mLeyoPurchaseInitCallback != null) {
                        mLeyoPurchaseInitCallback.onSuccess();
                        mLeyoPurchaseInitCallback = null;
                    }
                    // 查询本地订单
                    queryPurchases();
                } else {
                    m_IsInited = false; // a failed setup may be tried again
                    if (mLeyoPurchaseInitCallback != null) {
                        mLeyoPurchaseInitCallback.onFailed("code: " + responseCode + " ,msg: " + msg);
                        mLeyoPurchaseInitCallback = null;
                    }
                }
            }
        };
        m_BillingClient.startConnection(m_BillingClientStateListener);
    }

    /**
     * Asks for in-app purchases the account still owns; consumed ones no longer appear, so the
     * result is whatever awaits delivery.
     */
    private void queryPurchases() {
        LeyoLogUtil.logI("queryPurchases start");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        m_BillingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                    LeyoLogUtil.logI("queryPurchases 存在未消耗的商品");
                    // Lets the first PENDING purchase in this batch through handlePurchase; later
                    // pending ones in the same batch fail.
                    isHandlePending = true;
                    for (Purchase purchase : list) {
                        // 可能存在多个订单，需要都处理
                        handlePurchase(purchase);
                    }
                } else {
                    LeyoLogUtil.logE("queryPurchases 没有未消耗的商品, code: " + billingResult.getResponseCode() + " msg: " + billingResult.getDebugMessage());
                    // An empty or failed query is reported as -104 to the active pay callback; at
                    // startup there is none, so nothing is reported.
                    purchaseFail(-104, "queryPurchases is error");
                }
            }
        });
    }

    /**
     * Routes by state: an unacknowledged PURCHASED goes to delivery, an acknowledged one fails
     * with -103, PENDING is delivered only while isHandlePending is set, and any other state
     * fails.
     */
    private void handlePurchase(Purchase purchase) {
        // 发货
        int purchaseState = purchase.getPurchaseState();
        LeyoLogUtil.logI("handlePurchase purchaseState: " + purchaseState);
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            boolean acknowledged = purchase.isAcknowledged();
            LeyoLogUtil.logI("handlePurchase acknowledged: " + acknowledged);
            if (!acknowledged) {
                // 将订单推给游戏服务器
                purchaseSuccess(purchase);
            } else {
                purchaseFail(-103, "已经消耗过此订单");
            }
        } else if (purchaseState == Purchase.PurchaseState.PENDING) {
            if (isHandlePending) {
                isHandlePending = false;
                //将订单推给游戏服务器
                purchaseSuccess(purchase);
            } else {
                purchaseFail(purchaseState, "purchaseState is PENDING");
            }

        } else {
            purchaseFail(purchaseState, "purchaseState is UNSPECIFIED_STATE");
        }
    }

    /**
     * With a live pay callback the purchase belongs to the current flow; without one it is a
     * restored or retried order that must first be verified with the game server.
     */
    private void purchaseSuccess(Purchase purchase) {
        if (m_PurchaseCallback != null) {
            // Worked example: pay called with price 699 reports 6.99 to analytics.
            double purchasePrice = mPrice / 100;
            AnalyticsManager.getInstance().purchaseEvent(purchasePrice);
            // Consumption starts before the callback runs; its result is only logged, so the
            // caller is told of success even if consumption later fails.
            consumeOrder(purchase);
            m_PurchaseCallback.onSuccess(purchase);
            m_PurchaseCallback = null;
        } else {
            // Only the first product id is used; the profile id carries the orderId that pay
            // attached to the billing flow.
            String sku = purchase.getProducts().get(0);
            String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            // 重试订单要记录
            double doubleSP = SPUtil.getDoubleSP(mActivity, sku);
            double purchasePrice = doubleSP / 100;
            AnalyticsManager.getInstance().purchaseEvent(purchasePrice);
            LeyoLogUtil.logI("重试验单 skus: " + sku + " ,orderId: " + orderId);
            String inAppPurchaseData = purchase.getOriginalJson();
            String signature = purchase.getSignature();
            // Saved before verification so the order stays stored if verification does not
            // succeed.
            LeyoPurchase.getInstance().saveLocalOrders(sku, orderId, inAppPurchaseData, signature);        //先保存在本地
            LeyoGameServerPurchase.getInstance().verifyOrder(mActivity, sku, orderId, inAppPurchaseData, signature, new LeyoVerifyOrderCallback() {
                @Override
                public void onVerifySuccess(String order, String orderID) {
                    // Consuming and deleting the local copy happen only after the server accepts
                    // the order; otherwise the purchase stays owned and returns on the next
                    // queryPurchases.
                    consumeOrder(purchase);
                    //验证通过后删除本地订单
                    LeyoPurchase.getInstance().deleteLocalOrders(order, orderID, inAppPurchaseData, signature);
                }

                @Override
                public void onVerifyFailed(String reason) {

                }
            });
        }

    }

    /**
     * Notifies and clears the pay callback; with no active pay the failure is dropped silently.
     */
    private void purchaseFail(int code, String detail) {
        if (m_PurchaseCallback != null) {
            m_PurchaseCallback.onFailed(code, detail);
            m_PurchaseCallback = null;
        }
    }

    private void purchaseCancel() {
        if (m_PurchaseCallback != null) {
            m_PurchaseCallback.onCancel();
            m_PurchaseCallback = null;
        }
    }

    /**
     * Consumes by purchase token so the same in-app product can be bought again; the asynchronous
     * result is only logged.
     */
    private void consumeOrder(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // 消耗掉
        m_BillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                int code = billingResult.getResponseCode();
                if (code == BillingClient.BillingResponseCode.OK) {
                    LeyoLogUtil.logI("google consume order is success");
                } else {
                    LeyoLogUtil.logE("google consume order is failed, detail -> code:" + code + ", msg:" + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Linear search of the cached list by id. With no cached list but a remembered id list, a
     * reload starts without a callback and this call still returns null, so that pay fails and a
     * later one may succeed.
     */
    private ProductDetails getProductInfo(String product_id) {
        if (m_ProductList != null && m_ProductList.size() > 0) {
            for (int i = 0; i < m_ProductList.size(); i++) {
                ProductDetails productInfo = m_ProductList.get(i);
                if (product_id.equals(productInfo.getProductId())) {
                    return productInfo;
                }
            }
        } else if (m_CacheNeedPullProductList != null) {
            pullProductInfoList(m_CacheNeedPullProductList, null);
        }
        return null;
    }

    public void pullProductInfoList(List<String> productList, LeyoGooglePayProductListCallback callback) {
        // Recorded before the checks below, so even a rejected call replaces the ids that
        // getProductInfo retries with.
        m_CacheNeedPullProductList = productList;
        m_PullProductCallback = callback;
        LeyoLogUtil.logI("pullProductInfoList start: " + productList);
        if (!m_IsClientConnected) {
            LeyoLogUtil.logE("客户端还未与google商店建立好连接");
            if (m_PullProductCallback != null) {
                m_PullProductCallback.onFailed("客户端还未与google商店建立好连接");
                m_PullProductCallback = null;
            }
        } else {
            // Once a list is cached it is never refreshed; later pulls are rejected, including an
            // OK response that returned an empty list.
            if (m_ProductList != null) {
                LeyoLogUtil.logE("商品已经拉取过了，无需重复拉取");
                if (m_PullProductCallback != null) {
                    m_PullProductCallback.onFailed("商品已经拉取过了，无需重复拉取");
                    m_PullProductCallback = null;
                }
            } else {
                // Every id is queried as an in-app product, matching the type used by
                // queryPurchases.
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (int i = 0; i < productList.size(); i++) {
                    products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productList.get(i)).setProductType(BillingClient.ProductType.INAPP).build());
                }
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
                m_BillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails) {
                        if (m_IsDebug) {
                            LeyoLogUtil.logI("pullProductInfoList: " + productDetails);
                        }
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetails != null) {
                            // Only an OK, non-null response replaces the cache, which leaves a
                            // failed pull able to run again.
                            m_ProductList = productDetails;
                            if (m_PullProductCallback != null) {
                                m_PullProductCallback.onSuccess(m_ProductList);
                            }
                        } else {
                            if (m_PullProductCallback != null) {
                                m_PullProductCallback.onFailed(String.valueOf(billingResult.getResponseCode()));
                            }
                            LeyoLogUtil.logE("未拉取到任何商品" + ",code: " + billingResult.getResponseCode() + " ,msg: " + billingResult.getDebugMessage());
                        }
                        // Cleared on both outcomes so the callback fires at most once.
                        m_PullProductCallback = null;
                    }
                });
            }
        }
    }

    public void pay(String product_id, double price, String orderId, String roleId, LeyoGooglePayPurchaseCallback callback) {
        ProductDetails productInfo = getProductInfo(product_id);
        if (productInfo != null) {
            mPrice = price;
            m_PurchaseCallback = callback;
            SPUtil.setDoubleSP(mActivity, product_id, price);
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productInfo).build());
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(roleId)
                    .setObfuscatedProfileId(orderId)
                    .setProductDetailsParamsList(productDetailsParamsList).build();
            // The response code is discarded; the purchase outcome arrives later through
            // onPurchasesUpdated.
            m_BillingClient.launchBillingFlow(mActivity, billingFlowParams).getResponseCode();
        } else {
            LeyoLogUtil.logE("不存在的商品");
            // Fails through the given callback directly, leaving m_PurchaseCallback unchanged.
            callback.onFailed(-102, "不存在的商品");
        }
    }

}
