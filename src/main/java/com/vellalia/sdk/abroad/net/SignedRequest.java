/*
 * Wraps one authenticated API call. It checks that the SDK is initialized and a user is logged in,
 * stamps the body with the login's ids, signs and encrypts it with RequestUtils, and posts it
 * through HttpClient. A reply is accepted only when its status is 200 and its sign verifies. It is
 * then decrypted with the same sign and key the request used. Malformed replies and errors while
 * building the request fail with code -4.
 */
package com.vellalia.sdk.abroad.net;

import com.vellalia.sdk.abroad.core.CoreManager;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.util.Logger2;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One signed, encrypted call of a logged-in user, in GameServerData's pattern: the body gets the
 * login's uid and user_id, the reply's sign is checked and its data decrypted. Failure codes are
 * "-1" not initialized, "-2" not logged in, "-3" sign mismatch, "400" transport failure, and
 * otherwise the server status.
 */
public class SignedRequest {
    public interface Callback {
        void onSuccess(JSONObject data);

        void onFailed(String errCode, String errMsg);
    }

    public static void post(String url, String action, JSONObject data, Callback callback) {
        // These early failures call back synchronously on the caller's thread. Outcomes after the
        // post arrive on the main thread.
        if (!CoreManager.getInstance().isInitialized()) {
            fail("-1", "sdk not initialized", callback);
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            fail("-2", "user not login", callback);
            return;
        }
        try {
            // Writes into the caller's JSONObject, so the passed object carries uid and user_id
            // afterwards.
            data.put("uid", LeyoGameServerLogin.getInstance().getUid());
            data.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());

            String nonce = RequestUtils.randomString(16);
            // Seconds, not milliseconds, go into both the sign and the timestamp header.
            long timestamp = System.currentTimeMillis() / 1000;
            String key = RequestUtils.generateKey();
            String sign = RequestUtils.generateSign(key, nonce, timestamp);
            HashMap<String, String> headers = RequestUtils.buildHeaders(action, sign, key, nonce, timestamp);
            String encryptedData = RequestUtils.encrypt(data.toString(), sign, key);

            HttpClient.with(CoreManager.getInstance().getContext()).post(url, encryptedData, headers, new HttpClient.ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject resJson = new JSONObject(response);
                        int status = resJson.getInt("status");
                        // Status is checked before the sign, so a server error is reported with
                        // its own code and message. A reply lacking message throws and ends in -4.
                        if (status != 200) {
                            fail(String.valueOf(status), resJson.getString("message"), callback);
                            return;
                        }
                        if (!RequestUtils.verifySign(resJson, key)) {
                            fail("-3", "check sign fail", callback);
                            return;
                        }
                        // Decryption reuses the request's sign and key, captured by this closure.
                        // A reply that verifies but whose data is not valid Base64 or JSON lands
                        // in the catch below.
                        String decrypted = RequestUtils.decrypt(resJson, sign, key);
                        Logger2.debug(action + " decrypt\n" + decrypted);
                        if (callback != null) {
                            callback.onSuccess(new JSONObject(decrypted));
                        }
                    } catch (Exception e) {
                        fail("-4", action + " bad reply: " + e.getMessage(), callback);
                    }
                }

                @Override
                public void onFailed(String error) {
                    fail("400", error, callback);
                }
            });
        } catch (Exception e) {
            fail("-4", action + " request error: " + e.getMessage(), callback);
        }
    }

    private static void fail(String code, String error, Callback callback) {
        Logger2.error(error);
        if (callback != null) {
            callback.onFailed(code, error);
        }
    }
}
