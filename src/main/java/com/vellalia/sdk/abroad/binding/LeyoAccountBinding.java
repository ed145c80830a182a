/*
 * Sends account-binding requests for a uid to the backend and reports the outcome through the
 * caller's callback whenever it is not null. bindOn and bindChange run the same pre-checks and
 * then share binding(), which builds a JSON body of uid, third_id and third_type, signs and
 * encrypts it with values made for that request, and posts it. bindQuery sends only a uid, and on
 * a 200 reply it checks the reply's sign and decrypts its data into a LeyoBindingQueryBean. String
 * codes separate local checks (negative numbers) from transport failures ("400") and server
 * statuses. The only state is the lazily made singleton; each request's nonce, key and sign stay
 * in the locals its response callback captures.
 */
package com.vellalia.sdk.abroad.binding;

import android.text.TextUtils;

import com.vellalia.sdk.abroad.core.CoreManager;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingAccountParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingQueryBean;
import com.vellalia.sdk.abroad.binding.callback.LeyoAccountBindingCallback;
import com.vellalia.sdk.abroad.binding.callback.LeyoAccountBindingQueryCallback;
import com.vellalia.sdk.abroad.net.HttpClient;
import com.vellalia.sdk.abroad.net.RequestUtils;
import com.vellalia.sdk.abroad.util.Logger2;

import java.util.HashMap;

import org.json.JSONObject;

public class LeyoAccountBinding {
    /**
     * Set once by getInstance. Being volatile, a thread that sees it non-null also sees the fully
     * built object.
     */
    public static volatile LeyoAccountBinding instance;

    public static class Param {
        //type 1 - Google,2 - Facebook
        public static final int GOOGLE = 1;
        public static final int FACEBOOK = 2;
    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each creating an object.
     */
    public static LeyoAccountBinding getInstance() {
        if (instance == null) {
            synchronized (LeyoAccountBinding.class) {
                if (instance == null) {
                    instance = new LeyoAccountBinding();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the third-party account bound to the uid. Failure codes are "-1" when the SDK is
     * not initialized, "-101" for a null param, "400" for a transport failure, "-4" for a reply
     * that cannot be read, and otherwise the server status.
     */
    public void bindChange(LeyoBindingAccountParam bindingAccountParam, LeyoAccountBindingCallback callback) {
        // Initialization is checked before the param, so an uninitialized SDK reports "-1" even
        // when the param is also null.
        if (!CoreManager.getInstance().isInitialized()) {
            bindingFail("-1", "sdk not initialized", callback);
            return;
        }

        if (bindingAccountParam == null) {
            bindingFail("-101", "bindingAccountParam is null", callback);
            return;
        }
        binding("https://data.sdk-backend.example/api/v2.Third/bind_change", bindingAccountParam, callback);
    }

    /**
     * Runs the same checks and gives the same failure codes as bindChange; only the endpoint
     * differs, so the action name used in headers and logs becomes bind_on.
     */
    public void bindOn(LeyoBindingAccountParam bindingAccountParam, LeyoAccountBindingCallback callback) {
        if (!CoreManager.getInstance().isInitialized()) {
            bindingFail("-1", "sdk not initialized", callback);
            return;
        }

        if (bindingAccountParam == null) {
            bindingFail("-101", "bindingAccountParam is null", callback);
            return;
        }
        binding("https://data.sdk-backend.example/api/v2.Third/bind_on", bindingAccountParam, callback);
    }

    /**
     * Logs the message, then passes the code and message to the callback. A null callback gets
     * only the log line. The pre-checks and the reply handlers both use this path.
     */
    private void bindingFail(String code, String error, LeyoAccountBindingCallback callback) {
        Logger2.error(error);
        if (callback != null) {
            callback.onFailed(code, error);
        }
    }

    /**
     * Does not check uid, third_id or third_type; whatever the param holds goes into the body. The
     * reply is not sign-checked or decrypted here: only status and message are read.
     */
    private void binding(String url, LeyoBindingAccountParam bindingAccountParam, LeyoAccountBindingCallback callback) {
        try {
            // Takes the text after the last slash as the action name. For a URL ending in
            // /bind_change, lastIndexOf finds that final slash and +1 skips it, which gives
            // "bind_change".
            String action = url.substring(url.lastIndexOf("/") + 1);
            JSONObject data = new JSONObject();
            data.put("uid", bindingAccountParam.uid);
            data.put("third_id", bindingAccountParam.thirdId);
            data.put("third_type", bindingAccountParam.thirdType);

            // The nonce, timestamp and key feed the sign, and the same sign and key then encrypt
            // the body, so all of them must come from this one request.
            String nonce = RequestUtils.randomString(16);
            // Seconds, not milliseconds: for example, 12,345 ms divides down to 12.
            long timestamp = System.currentTimeMillis() / 1000;
            String key = RequestUtils.generateKey();
            String sign = RequestUtils.generateSign(key, nonce, timestamp);
            HashMap<String, String> header = RequestUtils.buildHeaders(action, sign, key, nonce, timestamp);
            String dataStr = data.toString();
            String formData = RequestUtils.encrypt(dataStr, sign, key);

            HttpClient.with(CoreManager.getInstance().getContext()).post(url, formData, header, new HttpClient.ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    // onResponse is not an override, only a helper in this anonymous class, so
                    // each success reply goes through this one path.
                    onResponse(response);
                }

                public void onResponse(String response) {
                    Logger2.debug("LeyoAccountBinding " + action + " onReqSuccess\n" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws if status is missing or not a number, and the catch below
                        // then reports "-4" with the exception's message.
                        int status = jsonObject.getInt("status");
                        // Only exactly 200 counts as success, and success carries no data to the
                        // callback.
                        if (status == 200) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            // A non-200 reply that has no message field throws here, so it is
                            // reported as "-4" instead of its own status.
                            String message = jsonObject.getString("message");
                            bindingFail(String.valueOf(status), message, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger2.error("LeyoAccountBinding " + action + " Exception\n" + e.getMessage());
                        bindingFail("-4", e.getMessage(), callback);
                    }
                }

                @Override
                public void onFailed(String error) {
                    Logger2.error("LeyoAccountBinding " + action + " onReqFailed\n" + error);
                    // Every transport failure maps to "400", whatever its cause; the client's
                    // error text is passed on unchanged.
                    bindingFail("400", error, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current binding for the uid. A null or empty uid fails with "-101", a sign
     * mismatch on a 200 reply fails with "-3", and a reply that cannot be read with "-4".
     */
    public void bindQuery(String uid, LeyoAccountBindingQueryCallback callback) {
        // Repeats the bindingFail steps inline, because that helper takes a
        // LeyoAccountBindingCallback and this method has a query callback.
        if (!CoreManager.getInstance().isInitialized()) {
            String error = "sdk not initialized";
            Logger2.error(error);
            if (callback != null) {
                callback.onFailed("-1", error);
            }
            return;
        }

        // TextUtils.isEmpty treats null and "" the same, so both fail with "-101".
        if (TextUtils.isEmpty(uid)) {
            String error = "uid is null";
            Logger2.error(error);
            if (callback != null) {
                callback.onFailed("-101", error);
            }
            return;
        }

        try {
            JSONObject data = new JSONObject();
            data.put("uid", uid);

            String nonce = RequestUtils.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = RequestUtils.generateKey();
            String sign = RequestUtils.generateSign(key, nonce, timestamp);
            // The header action is the fixed name "bindQuery", not taken from the URL as binding()
            // does.
            HashMap<String, String> header = RequestUtils.buildHeaders("bindQuery", sign, key, nonce, timestamp);
            String dataStr = data.toString();
            String formData = RequestUtils.encrypt(dataStr, sign, key);

            HttpClient.with(CoreManager.getInstance().getContext()).post("https://data.sdk-backend.example/api/v2.Third/bind_query", formData, header, new HttpClient.ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    onResponse(response);
                }

                public void onResponse(String response) {
                    try {
                        JSONObject resultJson = new JSONObject(response);
                        int status = resultJson.getInt("status");
                        if (status == 200) {
                            //校验签名
                            boolean checkedSign = RequestUtils.verifySign(resultJson, key);
                            if (!checkedSign) {
                                if (callback != null) {
                                    callback.onFailed("-3", "check sign fail");
                                }
                                return;
                            }

                            // Decrypts with the same sign and key that encrypted the request body.
                            String dataStr = RequestUtils.decrypt(resultJson, sign, key);
                            Logger2.debug("LeyoAccountBinding bindQuery decrypt\n" + dataStr);
                            JSONObject dataJson = new JSONObject(dataStr);
                            // Only 1 means bound; 0, 2 or any other number gives false.
                            boolean isBind = dataJson.getInt("is_bind") == 1;
                            // The uid, third_id and third_type come from the decrypted reply, not
                            // from the request. If any field is missing it throws, and the caller
                            // gets "-4".
                            String uid = dataJson.getString("uid");
                            String thirdId = dataJson.getString("third_id");
                            int thirdType = dataJson.getInt("third_type");
                            LeyoBindingQueryBean bindingQueryBean = new LeyoBindingQueryBean(isBind, uid, thirdId, thirdType);
                            if (callback != null) {
                                callback.onSuccess(bindingQueryBean);
                            }
                        } else {
                            // As in binding(), a non-200 reply without message falls into the
                            // catch and gives "-4".
                            String message = resultJson.getString("message");
                            if (callback != null) {
                                callback.onFailed(String.valueOf(status), message);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailed("-4", e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailed(String error) {
                    Logger2.error("LeyoAccountBinding bindQuery onReqFailed\n" + error);
                    if (callback != null) {
                        // Transport failures get "400" here too, which matches the binding calls.
                        callback.onFailed("400", error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
