/*
 * Sends two signed POST requests for redeem codes through SignedRequest and hands the outcome to a
 * caller's callback. The switch query turns every outcome into a single int state. Using a code
 * passes on either the granted backpack string or the server's error code and message. A caller
 * may pass a null callback; the result is then dropped. The shared instance is created lazily on
 * the first getInstance call.
 */
package com.vellalia.sdk.abroad.redeem;

import com.vellalia.sdk.abroad.net.SignedRequest;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;

import org.json.JSONObject;

/**
 * Redeem codes of the logged-in user: whether the feature is switched on, and using a code.
 */
public class RedeemCodeManager {
    private static RedeemCodeManager instance;

    /**
     * Creates the instance under a class lock only when none exists yet. The second null check
     * stops two threads that both saw null from building two instances.
     */
    public static RedeemCodeManager getInstance() {
        if (instance == null) {
            synchronized (RedeemCodeManager.class) {
                if (instance == null) {
                    instance = new RedeemCodeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reports the server's state; a failed request reports 0 (off).
     */
    public void redeemCodeSwitch(LeyoRedeemCodeSwitchCallback callback) {
        SignedRequest.post("https://data.sdk-service.example/api/v2.redeem/switch", "redeemSwitch", new JSONObject(), new SignedRequest.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (callback != null) {
                    // If the reply has no "state" key, optInt falls back to 0, so a missing field
                    // reads as off, just like a failure.
                    callback.onResult(data.optInt("state", 0));
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                if (callback != null) {
                    callback.onResult(0);
                }
            }
        });
    }

    /**
     * On success the callback gets the backpack the code grants, as the server sends it.
     */
    public void useRedeemCode(String redeemCode, LeyoRedeemCodeCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("code", redeemCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SignedRequest.post("https://data.sdk-service.example/api/v2.redeem/use", "useRedeemCode", data, new SignedRequest.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (callback != null) {
                    // optString returns an empty string when the reply has no "backpack", so
                    // success can carry "".
                    callback.onSuccess(data.optString("backpack"));
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                if (callback != null) {
                    // The server's code and message are passed through unchanged.
                    callback.onFailed(errCode, errMsg);
                }
            }
        });
    }
}
