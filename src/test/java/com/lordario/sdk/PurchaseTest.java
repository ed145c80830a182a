package com.lordario.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.lordario.sdk.framework.SdkManager;
import com.lordario.sdk.framework.listener.IPurchaseInitializeListener;
import com.lordario.sdk.framework.listener.IPurchasePayListener;
import com.lordario.sdk.framework.listener.IPurchaseProductListListener;
import com.lordario.sdk.framework.listener.IPurchaseQueryOrderListener;
import com.lordario.sdk.framework.listener.IPurchaseReplenishOrderListener;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.SdkTestBase;

/** In-app purchase on the billing stand-in and the payment server stand-in. */
public class PurchaseTest extends SdkTestBase {
    /**
     * One recorder serves all five purchase listener types. Each overload writes value, so await
     * can wait on any of them, and two overloads also keep an id in orderId.
     */
    static class Result implements IPurchaseInitializeListener, IPurchaseProductListListener, IPurchasePayListener,
            IPurchaseQueryOrderListener, IPurchaseReplenishOrderListener {
        String value;
        String orderId;

        public void onSuccess() {
            value = "ok";
        }

        public void onSuccess(String jsonData) {
            value = jsonData;
        }

        public void onSuccess(String productId, String token, String orderId, String jsonData) {
            this.orderId = token;
            value = productId + " " + token + " " + orderId + " " + jsonData;
        }

        /**
         * In the unfinished-order check the order data arrives as the order id string, as the
         * assertions expect.
         */
        public void onSuccess(String type, String orderJsonData) {
            orderId = orderJsonData;
            value = type + " " + orderJsonData;
        }

        public void onFailed(String jsonData) {
            value = "failed " + jsonData;
        }

        public void onFailed(String productId, String jsonData) {
            value = "failed " + productId + " " + jsonData;
        }
    }

    private static String await(Result result) throws Exception {
        SdkTestBase.await(() -> result.value != null);
        return result.value;
    }

    private void initPay() throws Exception {
        startServer();
        initAndGuestLogin();
        Result init = new Result();
        SdkManager.getInstance().initPay(activity, init);
        assertEquals("ok", await(init));
    }

    private Result pullGems() throws Exception {
        // Prices are in micros: 4,990,000 is 4.99 and 20,000,000 is 20.
        BillingClient.registerProduct("gem_1", "Gems", "A pile of gems", 4_990_000L, "USD");
        BillingClient.registerProduct("gem_2", "Gem chest", "A chest of gems", 20_000_000L, "USD");
        Result products = new Result();
        // The JSON keys are arbitrary, and its values are the product ids to fetch.
        SdkManager.getInstance().pullProductInfoList("{\"a\":\"gem_1\",\"b\":\"gem_2\"}", products);
        await(products);
        return products;
    }

    private Result buyGem() throws Exception {
        Result pay = new Result();
        // The purchase arguments are the product id and a price, here 499.
        SdkManager.getInstance().purchase(new String[]{"gem_1", "499"}, pay);
        await(pay);
        return pay;
    }

    @Test
    public void initPayRetriesFailedSetupFourTimes() throws Exception {
        startServer();
        initAndGuestLogin();
        // Billing setup is made to fail with BILLING_UNAVAILABLE, code 3.
        BillingClient.setSetupResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        Result init = new Result();
        SdkManager.getInstance().initPay(activity, init);
        // For each of the first three attempts the listener must still be silent, and idleFor(1)
        // then moves the clock on to the next retry.
        for (int attempt = 1; attempt < 4; attempt++) {
            SdkTestBase.await(() -> true);
            assertEquals(null, init.value);
            idleFor(1);
        }
        // Only after the fourth failed setup does the failure reach the listener, with the billing
        // code and message.
        assertEquals("failed code: 3 ,msg: Billing service unavailable on device.", await(init));
    }

    @Test
    public void pullProductInfoListReportsEachProduct() throws Exception {
        initPay();
        JSONObject products = new JSONObject(pullGems().value);
        JSONObject gem = products.getJSONObject("gem_1");
        // 4,990,000 micros format as $4.99 and give numberPrice 4.99.
        assertEquals("$4.99", gem.getString("formattedPrice"));
        assertEquals("USD", gem.getString("currencyCode"));
        assertEquals("Gems", gem.getString("productName"));
        assertEquals("A pile of gems", gem.getString("productTitle"));
        assertEquals("4.99", gem.getString("numberPrice"));
        // 20,000,000 micros give numberPrice 20, with no trailing .0.
        assertEquals("20", products.getJSONObject("gem_2").getString("numberPrice"));
    }

    @Test
    public void pullProductInfoListWithoutProductsFails() throws Exception {
        initPay();
        Result products = new Result();
        SdkManager.getInstance().pullProductInfoList("{\"a\":\"gem_9\"}", products);
        assertEquals("failed the returned productList size is empty", await(products));
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        initPay();
        pullGems();
        // Without setNextFlowPaid the billing flow ends unpaid, and the purchase fails as
        // cancelled for gem_1.
        assertEquals("failed gem_1 payment canceled", buyGem().value);
    }

    @Test
    public void unreadableOrderReplyFailsThePurchase() throws Exception {
        initPay();
        pullGems();
        // An HTML page in place of the create-order reply makes the purchase fail for gem_1.
        server.replyNext("/api/v1.payment/createOrder", "<html>502 Bad Gateway</html>");
        assertTrue(buyGem().value.startsWith("failed gem_1 "));
    }

    @Test
    public void paidPurchaseIsVerifiedAndTracked() throws Exception {
        initPay();
        pullGems();
        BillingClient.setNextFlowPaid();
        Result pay = buyGem();
        // The split is capped at four fields so the last field keeps its spaces: product id, order
        // id, receipt JSON, then the remaining data.
        String[] parts = pay.value.split(" ", 4);
        assertEquals("gem_1", parts[0]);
        // The server has verified the order by the time success is reported.
        assertEquals("verified", server.getOrderState(pay.orderId));
        JSONObject receipt = new JSONObject(parts[2]);
        assertEquals("gem_1", receipt.getString("productId"));
        assertEquals(pay.orderId, receipt.getString("obfuscatedProfileId"));
        assertTrue(parts[3].length() > 20);

        // The last Facebook app event is the purchase, worth 4.99 USD from 4,990,000 micros.
        Bundle purchase = AppEventsLogger.getLoggedEvents().get(AppEventsLogger.getLoggedEvents().size() - 1);
        assertEquals("fb_mobile_purchase", purchase.getString(AppEventsLogger.EVENT_NAME));
        assertEquals(4.99, purchase.getDouble("_valueToSum"), 1e-9);
        assertEquals("USD", purchase.getString("fb_currency"));

        List<Map.Entry<String, Map<String, Object>>> appsFlyer = AppsFlyerLib.getInstance().getLoggedEvents();
        // AppsFlyer receives af_purchase with revenue 4.99 as well.
        assertEquals("af_purchase", appsFlyer.get(appsFlyer.size() - 1).getKey());
        assertEquals(4.99, appsFlyer.get(appsFlyer.size() - 1).getValue().get("af_revenue"));
    }

    @Test
    public void unfinishedOrdersComeBackUntilReplenished() throws Exception {
        initPay();
        pullGems();
        BillingClient.setNextFlowPaid();
        String orderId = buyGem().orderId;

        Result unfinished = new Result();
        SdkManager.getInstance().checkUnfinishedOrder(unfinished);
        // A verified but unconsumed order comes back from the unfinished check as product id and
        // order id, and the server still holds it as verified.
        assertEquals("gem_1 " + orderId, await(unfinished));
        assertEquals("verified", server.getOrderState(orderId));

        // Replenishing has the server finish the order, and the test waits until its state becomes
        // consumed.
        SdkManager.getInstance().replenishOrder(orderId, "gem_1", new Result());
        SdkTestBase.await(() -> "consumed".equals(server.getOrderState(orderId)));
    }
}
