/*
 * Calls the game server's payment endpoints for an in-app purchase: create a server order, verify
 * a store receipt against it, mark it consumed, list orders and report failures. Each request is a
 * POST through HttpClient with a JSON body and the headers from getHeaders, whose token, like
 * createOrder's uid, is read from LeyoGameServerLogin at call time. Results reach the caller only
 * through the callbacks passed in, while consume and failOrderEvent just log. getInstance hands
 * out one shared instance.
 */
package com.vellalia.sdk.abroad.purchase;

import android.app.Activity;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.net.HttpClient;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyOrderCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeyoGameServerPurchase {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile LeyoGameServerPurchase instance;

    public static LeyoGameServerPurchase getInstance() {
        if (instance == null) {
            synchronized (LeyoGameServerPurchase.class) {
                // Rechecked under the lock so two threads that both saw null create only one
                // instance.
                if (instance == null) {
                    instance = new LeyoGameServerPurchase();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the server to create an order and passes its order_id to callback.onSuccess; a status
     * other than 200, a response missing expected keys, or a transport failure all end in
     * callback.onFailed. The price goes out unchanged as amount, with the currency fixed to USD.
     */
    public void createOrder(Activity activity, String hostProductId, double priceCents, LeyoCreateOrderCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Read from the login singleton now, so the order belongs to whichever user is logged
            // in at this moment.
            jsonObject.put("uid", LeyoGameServerLogin.getInstance().getUid());
            jsonObject.put("amount", priceCents);
            jsonObject.put("amount_code", "USD");
            jsonObject.put("product_id", hostProductId);
            jsonObject.put("pay_type", 3);
            jsonObject.put("package", activity.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.with(activity).post("https://api.sample-host.example/api/v1.payment/createOrder", jsonObject.toString(), getHeaders(activity), new HttpClient.ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LeyoLogUtil.logI("LeyoGameServerPurchase createOrder" + "\n" + result);

                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    // getInt throws when status is missing or not numeric, which lands in the
                    // catch below and reports failure.
                    int status = jsonObject1.getInt("status");

                    if (status == 200) {
                        // Success needs both data and data.order_id; if either is absent the
                        // JSONException path reports failure rather than passing null.
                        String orderNo = jsonObject1.getJSONObject("data").getString("order_id");

                        if (callback != null) {
                            callback.onSuccess(orderNo);
                        }

                    } else {
                        if (callback != null) {
                            // Forwards the server's message; if that key is missing, getString
                            // throws and the catch reports the exception text instead.
                            callback.onFailed(jsonObject1.getString("message"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    if (callback != null) {
                        callback.onFailed(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                LeyoLogUtil.logE("LeyoGameServerPurchase createOrder" + "\n" + errorMsg);

                if (callback != null) {
                    callback.onFailed(errorMsg);
                }
            }
        });
    }

    /**
     * Sends the store receipt and server order id for checking; onVerifySuccess gets the caller's
     * productId and the server-echoed order_id only when status is 200 and data.state is 1. The
     * store order id travels in the sign field.
     */
    public void verifyOrder(Activity activity, String productId, String thirdOrder, String receipt, String googleOrderId, LeyoVerifyOrderCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data_json", receipt);
            jsonObject.put("order_id", thirdOrder);
            jsonObject.put("sign", googleOrderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.with(activity).post("https://api.sample-host.example/api/v1.payment/verifyOrder", jsonObject.toString(), getHeaders(activity), new HttpClient.ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LeyoLogUtil.logI("LeyoGameServerPurchase verifyOrder" + "\n" + result);

                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    int status = jsonObject1.getInt("status");
                    // Read before status is checked, so a response without message fails through
                    // the catch even when status is 200.
                    String message = jsonObject1.getString("message");

                    if (status == 200) {
                        JSONObject dataObj = jsonObject1.getJSONObject("data");
                        int state = dataObj.getInt("state");

                        // Any other state, for example 0, counts as a failed verification and
                        // reports a fixed message instead of the server's.
                        if (state == 1) {
                            String orderNo = dataObj.getString("order_id");

                            if (callback != null) {
                                callback.onVerifySuccess(productId, orderNo);
                            }

                        } else {
                            if (callback != null) {
                                callback.onVerifyFailed("订单验证失败");
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onVerifyFailed(message);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    LeyoLogUtil.logE("LeyoGameServerPurchase verifyOrder" + "\n" + e.getMessage());

                    if (callback != null) {
                        callback.onVerifyFailed(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                LeyoLogUtil.logE("LeyoGameServerPurchase verifyOrder" + "\n" + errorMsg);

                if (callback != null) {
                    callback.onVerifyFailed(errorMsg);
                }
            }
        });
    }

    /**
     * Tells the server the order was consumed; the outcome is only logged and never reported to
     * the caller, so a failure here is not retried.
     */
    public void consume(Activity activity, String serverOrder) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_id", serverOrder);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.with(activity).post("https://api.sample-host.example/api/v1.payment/cost", jsonObject.toString(), getHeaders(activity), new HttpClient.ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LeyoLogUtil.logI("LeyoGameServerPurchase consume" + "\n" + result);
            }

            @Override
            public void onFailed(String errorMsg) {
                LeyoLogUtil.logE("LeyoGameServerPurchase consume" + "\n" + errorMsg);
            }
        });
    }

    public void queryOrder(Activity activity, LeyoQueryOrderCallback callback) {
        HttpClient.with(activity).post("https://api.sample-host.example/api/v1.payment/queryOrder", "", getHeaders(activity), new HttpClient.ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LeyoLogUtil.logI("LeyoGameServerPurchase queryOrder" + "\n" + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");

                    if (status == 200) {
                        JSONArray jsonData = jsonObject.getJSONArray("data");

                        // The callback fires only for status 200 with a non-empty data array; an
                        // empty array, another status, a parse error or a transport failure leave
                        // it uncalled. For example, a data array of two orders reaches the caller
                        // as a JSON string of an object whose data holds those two orders.
                        if (jsonData.length() > 0) {
                            // Rewraps the array in a fresh object so the caller receives only the
                            // data key, without status or message.
                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1.put("data", jsonData);

                            if (callback != null) {
                                callback.onResult(jsonObject1.toString());
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    LeyoLogUtil.logE("LeyoGameServerPurchase queryOrder" + "\n" + e.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                LeyoLogUtil.logE("LeyoGameServerPurchase queryOrder" + "\n" + errorMsg);
            }
        });
    }

    /**
     * Reports a failed purchase to the server; code is sent as a string in the status field and
     * the result is only logged.
     */
    public void failOrderEvent(Activity activity, String code, String orderNo, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", code);
            jsonObject.put("order_id", orderNo);
            jsonObject.put("fail_msg", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.with(activity).post("https://api.sample-host.example/api/v1.payment/failOrder", jsonObject.toString(), getHeaders(activity), new HttpClient.ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LeyoLogUtil.logI("LeyoGameServerPurchase failOrderEvent" + "\n" + result);
            }

            @Override
            public void onFailed(String errorMsg) {
                LeyoLogUtil.logE("LeyoGameServerPurchase failOrderEvent" + "\n" + errorMsg);
            }
        });
    }

    /**
     * Rebuilt for every request from current SDK and login state, so a token refreshed after login
     * is picked up by the next call.
     */
    private HashMap getHeaders(Activity activity) {
        HashMap hashMap = new HashMap();
        hashMap.put("X-LEYO-APP-ID", LeyoGameSDK.getInstance().getAppId());
        hashMap.put("X-LEYO-VERSION", LeyoGameSDK.getInstance().getVer());
        hashMap.put("X-LEYO-TOKEN", LeyoGameServerLogin.getInstance().getLoginToken());

        return hashMap;
    }
}
