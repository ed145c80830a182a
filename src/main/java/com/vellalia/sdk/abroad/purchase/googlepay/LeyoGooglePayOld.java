/*
 * Wraps Google Play Billing for one-time in-app products behind a lazily created shared instance.
 * init() stores the activity and init callback and opens the billing connection; once setup
 * succeeds, owned purchases are queried again. pullProductInfoList() caches SKU details, which
 * pay() looks up before it launches the purchase screen. Results from the purchase listener and
 * from re-queries all pass through handlePurchase(), which routes them to success, failure or
 * cancel; each of these reports to the one stored purchase callback at most once and then clears
 * it. When no callback is waiting, a successful purchase is saved locally and verified with the
 * game server before it is consumed.
 */
package com.vellalia.sdk.abroad.purchase.googlepay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.vellalia.sdk.abroad.event.LeyoEvent;
import com.vellalia.sdk.abroad.purchase.LeyoGameServerPurchase;
import com.vellalia.sdk.abroad.purchase.LeyoPurchase;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseInitCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyOrderCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.abroad.utils.SPUtil;

import java.util.List;

public class LeyoGooglePayOld {
    private static LeyoGooglePayOld m_Inst;

    private Activity mActivity;

    /**
     * Only gates the SKU detail log line in pullProductInfoList.
     */
    private boolean m_IsDebug = true;                                       //是否开启log日志

    /**
     * Set before connecting and never reset in this class, so every later init call is only
     * logged.
     */
    private boolean m_IsInited = false;                                 //游戏是否已初始化
    /**
     * Becomes true only on an OK setup and false on disconnect. pullProductInfoList refuses to
     * query while it is false, and a failed purchase update reconnects while it is false.
     */
    private boolean m_IsClientConnected = false;                                 //客户端是否已与谷歌商店建立连接

    private BillingClient m_BillingClient;                                  //pay client
    private BillingClientStateListener m_BillingClientStateListener;        //client初始化结果监听

    /**
     * Null until the first successful SKU query. Once it is set, pullProductInfoList will not
     * query again, and getProductInfo searches it by SKU.
     */
    private List<SkuDetails> m_ProductList = null;                          //拉取的商品列表
    /**
     * Last list given to pullProductInfoList, reused by getProductInfo to start a fetch when no
     * details are cached yet.
     */
    private List<String> m_CacheNeedPullProductList = null;                 //缓存需要拉取的商品列表
    private LeyoGooglePayProductListCallback m_PullProductCallback = null;          //拉取商品信息的回调
    /**
     * Holds at most one caller. purchaseSuccess, purchaseFail and purchaseCancel each call it once
     * and null it, so later results take the server-verification path or are dropped.
     */
    private LeyoGooglePayPurchaseCallback m_PurchaseCallback = null;                 //商品购买回调
    /**
     * Kept only until the first setup or disconnect result, then nulled so later reconnections
     * report nothing.
     */
    private LeyoPurchaseInitCallback mLeyoPurchaseInitCallback = null;

    /**
     * Price from the latest pay call, divided by 100 when the purchase event is sent; for example,
     * 499 is reported as 4.99.
     */
    private double mPrice = 0;
    /**
     * Set when queryPurchases finds owned purchases; it lets exactly one PENDING purchase count as
     * success and is cleared by that purchase.
     */
    private boolean isHandlePending = false;

    public static LeyoGooglePayOld getInstance() {
        if (m_Inst == null) {
            m_Inst = new LeyoGooglePayOld();
        }
        return m_Inst;
    }

    /**
     * Only the first call takes effect; the activity is later used to build the client, launch the
     * billing flow, send events and store prices.
     */
    public void init(Activity activity, LeyoPurchaseInitCallback callback) {
        if (!m_IsInited) {
            m_IsInited = true;
            mActivity = activity;
            mLeyoPurchaseInitCallback = callback;
            connectGooglePay();
        } else {
            LeyoLogUtil.logE("重复初始化");
        }
    }

    private void connectGooglePay() {
        //支付状态更新监听
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int code = billingResult.getResponseCode();
                String debugMsg = billingResult.getDebugMessage();
                LeyoLogUtil.logI("onPurchasesUpdated code = " + code + ", msg = " + debugMsg);

                //支付成功
                if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
                // 商品已拥有
                else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // An already-owned result means an earlier purchase is still held, so owned
                    // purchases are re-queried and processed.
                    queryPurchases();
                }
                // 用户取消购买
                else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                    purchaseCancel();
                }
                // 其他错误
                else {
                    // Any other code fails the waiting callback; if the connection was lost, it is
                    // restarted with the same state listener.
                    purchaseFail(code, debugMsg);
                    if (!m_IsClientConnected) {
                        m_BillingClient.startConnection(m_BillingClientStateListener);
                    }
                }

            }
        };

        //创建支付客户端
        m_BillingClient = BillingClient.newBuilder(mActivity)
                .setListener(purchasesUpdatedListener)          //添加支付状态更新回调
                .enablePendingPurchases()                       //待处理的购买
                .build();

        // This listener is reused by reconnects from onPurchasesUpdated, but the init callback is
        // nulled after its first report, so reconnections only update m_IsClientConnected and
        // re-query purchases.
        m_BillingClientStateListener = new BillingClientStateListener() {
            //与Google支付服务的连接断开时回调此接口
            @Override
            public void onBillingServiceDisconnected() {
                m_IsClientConnected = false;
                LeyoLogUtil.logE("connectGooglePay: onBillingServiceDisconnected");
                if (null != mLeyoPurchaseInitCallback) {
                    mLeyoPurchaseInitCallback.onFailed("onBillingServiceDisconnected");
                    mLeyoPurchaseInitCallback = null;
                }
            }

            //初始化Google支付
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                LeyoLogUtil.logI("connectGooglePay: onBillingSetupFinished responseCode: " + responseCode);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    m_IsClientConnected = true;
                    if (null != mLeyoPurchaseInitCallback) {
                        mLeyoPurchaseInitCallback.onSuccess();
                        mLeyoPurchaseInitCallback = null;
                    }
                    // After each successful setup, owned purchases are queried so that any left
                    // unconsumed earlier are delivered again.
                    queryPurchases();
                } else {
                    if (null != mLeyoPurchaseInitCallback) {
                        mLeyoPurchaseInitCallback.onFailed("code: " + responseCode + " ,msg: " + debugMessage);
                        mLeyoPurchaseInitCallback = null;
                    }
                }
            }
        };
        // The connection is asynchronous; until onBillingSetupFinished reports OK,
        // pullProductInfoList fails.
        m_BillingClient.startConnection(m_BillingClientStateListener);
    }


    private void queryPurchases() {
        LeyoLogUtil.logI("queryPurchases start");
        m_BillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // Only an OK result with a non-empty list is processed; every owned purchase in it
                // goes through handlePurchase.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                    LeyoLogUtil.logI("queryPurchases 存在未消耗的商品");
                    isHandlePending = true;
                    for (Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                } else {
                    LeyoLogUtil.logE("queryPurchases 没有未消耗的商品, code: " + billingResult.getResponseCode() +
                            " msg: " + billingResult.getDebugMessage());
                    // An empty or failed query fails any waiting callback with -104. This query
                    // also runs after every successful setup, when usually no purchase callback is
                    // set.
                    purchaseFail(-104, "queryPurchases is error");
                }
            }
        });
    }


    /**
     * @description 处理购买的商品
     */
    private void handlePurchase(Purchase purchase) {
        int purchaseState = purchase.getPurchaseState();
        LeyoLogUtil.logI("handlePurchase purchaseState: " + purchaseState);
        // A PURCHASED purchase that is not yet acknowledged counts as new; an acknowledged one is
        // reported as failure -103.
        if(purchaseState == Purchase.PurchaseState.PURCHASED) {
            boolean acknowledged = purchase.isAcknowledged();
            LeyoLogUtil.logI("handlePurchase acknowledged: " + acknowledged);
            if (!acknowledged) {
                purchaseSuccess(purchase);
            } else {
                purchaseFail(-103, "已经消耗过此订单");
            }
        }
        // 挂单操作
        else if (purchaseState == Purchase.PurchaseState.PENDING) {
            // If one query returns two pending purchases, the first clears the flag and succeeds
            // and the second fails. A PURCHASED purchase leaves the flag set.
            if (isHandlePending) {
                isHandlePending = false;
                purchaseSuccess(purchase);
            } else {
                purchaseFail(purchaseState, "purchaseState is PENDING");
            }
        }
        // 特殊情况处理
        else {
            // Any other state passes the state number itself as the failure code.
            purchaseFail(purchaseState, "purchaseState is UNSPECIFIED_STATE");
        }
    }

    /**
     * @description 购买商品成功回调
     */
    private void purchaseSuccess(Purchase purchase) {
        // With a callback waiting, this is a live purchase: the event uses the price from pay,
        // consumption starts asynchronously with its result only logged, and the caller then
        // receives the purchase.
        if (m_PurchaseCallback != null) {
            LeyoEvent.getInstance().purchaseEvent(mActivity, mPrice/100);
            consumeOrder(purchase);
            m_PurchaseCallback.onSuccess(purchase);
            m_PurchaseCallback = null;
        } else {
            // 重试
            String sku = purchase.getSkus().get(0);
            // The profile id holds the order id that pay attached to the billing flow.
            String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            LeyoEvent.getInstance().purchaseEvent(mActivity, SPUtil.getDoubleSP(mActivity, sku)/100);
            LeyoLogUtil.logI("重试验单 skus: " + sku + " ,orderId: " + orderId);
            String originalJson = purchase.getOriginalJson();
            String signature = purchase.getSignature();
            // The order is stored locally before verification and deleted only after the server
            // confirms it.
            LeyoPurchase.getInstance().saveLocalOrders(sku, orderId, originalJson, signature);
            LeyoGameServerPurchase.getInstance().verifyOrder(mActivity, sku, orderId, originalJson, signature, new LeyoVerifyOrderCallback() {
                @Override
                public void onVerifySuccess(String skus, String orderId) {
                    // The purchase is consumed only after the server verifies it, and then the
                    // local record is removed.
                    consumeOrder(purchase);
                    LeyoPurchase.getInstance().deleteLocalOrders(skus, orderId, originalJson, signature);
                }

                @Override
                public void onVerifyFailed(String error) {

                }
            });
        }
    }

    /**
     * @description 购买商品失败
     */
    private void purchaseFail(int code, String msg) {
        // Without a waiting callback the failure is dropped.
        if (m_PurchaseCallback != null) {
            m_PurchaseCallback.onFailed(code, msg);
            m_PurchaseCallback = null;
        }
    }

    /**
     * @description 购买取消
     */
    private void purchaseCancel() {
        if (m_PurchaseCallback != null) {
            m_PurchaseCallback.onCancel();
            m_PurchaseCallback = null;
        }
    }

    /**
     * @description 消耗商品（只有消耗过后才能重新购买下一份）
     */
    private void consumeOrder(Purchase purchase) {
        // Consumption is keyed by the purchase token; per the existing note, the product cannot be
        // bought again until this succeeds. A failure is only logged.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        m_BillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LeyoLogUtil.logI("google consume order is success");
                } else {
                    LeyoLogUtil.logE("google consume order is failed, detail -> code:" + billingResult.getResponseCode()
                            + ", msg:" + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * @description 查询商品信息
     */
    private SkuDetails getProductInfo(String productCode) {
        // Linear search by SKU. A non-empty list that lacks the code returns null without
        // fetching.
        if (null != m_ProductList && m_ProductList.size() > 0) {
            for (int i = 0; i < m_ProductList.size(); i++) {
                SkuDetails details = m_ProductList.get(i);
                if (productCode.equals(details.getSku())) {
                    return details;
                }
            }
        } else {
            // With no cached details, a fetch starts with no callback and null is still returned,
            // so this pay fails with -102 and a later pay can succeed once details arrive.
            if (null != m_CacheNeedPullProductList) {
                pullProductInfoList(m_CacheNeedPullProductList, null);
            }
        }
        return null;
    }

    /**
     * @description 请求商品列表信息
     */
    public void pullProductInfoList(List<String> productCodeList, LeyoGooglePayProductListCallback callback) {
        // Both values are stored before the connection check, so getProductInfo keeps the code
        // list even when this call fails.
        m_CacheNeedPullProductList = productCodeList;
        m_PullProductCallback = callback;
        LeyoLogUtil.logI("pullProductInfoList start: " + productCodeList);
        if (!m_IsClientConnected) {
            LeyoLogUtil.logE("客户端还未与google商店建立好连接");
            if (null != m_PullProductCallback) {
                m_PullProductCallback.onFailed("客户端还未与google商店建立好连接");
                m_PullProductCallback = null;
            }
        } else {
            // Details are queried once per instance; later calls fail with the already-pulled
            // message.
            if (null == m_ProductList) {
                //构建商品列表请求参数
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

                //设置参数（需要拉取的商品列表、商品类型 inapp -> 消耗型商品  subs -> 订阅型商品）
                params.setSkusList(productCodeList).setType(BillingClient.SkuType.INAPP);

                m_BillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (m_IsDebug) {
                            LeyoLogUtil.logI("pullProductInfoList: " + skuDetailsList);
                        }

                        // An OK response with a non-null list replaces the cache; any other
                        // response fails the callback with the debug message.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            m_ProductList = skuDetailsList;
                            LeyoGooglePayProductListCallback productListCallback = m_PullProductCallback;
                        } else {
                            if (null != m_PullProductCallback) {
                                m_PullProductCallback.onFailed(billingResult.getDebugMessage());
                            }
                            LeyoLogUtil.logE("未拉取到任何商品,code: " + billingResult.getResponseCode() + " ,msg: " + billingResult.getDebugMessage());
                        }
                        // The callback is cleared on both branches.
                        m_PullProductCallback = null;
                    }
                });
            } else {
                LeyoLogUtil.logE("商品已经拉取过了，无需重复拉取");
                if (null != m_PullProductCallback) {
                    m_PullProductCallback.onFailed("商品已经拉取过了，无需重复拉取");
                    m_PullProductCallback = null;
                }
            }
        }
    }

    /**
     * @description 会启动google支付界面进行购买
     */
    public void pay(String productCode, double price, String orderId, String playerId, LeyoGooglePayPurchaseCallback callback) {
        // An unknown SKU fails the given callback with -102 at once, without replacing
        // m_PurchaseCallback, so the callback must be non-null.
        SkuDetails productInfo = getProductInfo(productCode);

        if (null != productInfo) {

            mPrice = price;

            m_PurchaseCallback = callback;

            // The price is also stored under the SKU so that purchaseSuccess can report it when
            // the result arrives with no waiting callback. playerId goes into the account id and
            // orderId into the profile id. The launch response code is discarded; the outcome
            // arrives in onPurchasesUpdated.
            SPUtil.setDoubleSP(mActivity, productCode, price);
            //创建支付界面参数
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(playerId)
                    .setObfuscatedProfileId(orderId)
                    .setSkuDetails(productInfo)
                    .build();

            //启动google支付界面
            m_BillingClient.launchBillingFlow(mActivity, flowParams).getResponseCode();
        } else {
            LeyoLogUtil.logE("不存在的商品");
            callback.onFailed(-102, "不存在的商品");
        }
    }
}
