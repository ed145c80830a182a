/*
 * Fetches the stored version of, uploads, downloads and deletes game data kept on the backend for
 * a logged-in user. Each public method checks in order for SDK initialization, login state and a
 * non-null param, then builds a JSON body from the param, makes a fresh nonce, timestamp, key and
 * sign, encrypts the body and posts it. For the version, upload and request calls, a 200 reply
 * must pass a sign check with that request's key before its data is decrypted with the same sign
 * and key; delete acts on the status alone. The three data calls report through
 * LeyoBindingDataCallback with a LeyoBindingDataBean tagged by a Param string, while the version
 * lookup uses its own callback, which gets only a message on failure.
 */
package com.vellalia.sdk.abroad.binding;

import com.vellalia.sdk.abroad.core.CoreManager;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingDataBean;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingDeleteDataParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingRequestDataParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingUploadDataParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoGetGameDataVersionParam;
import com.vellalia.sdk.abroad.binding.callback.LeyoBindingDataCallback;
import com.vellalia.sdk.abroad.binding.callback.LeyoGetGameDataVersionCallback;
import com.vellalia.sdk.abroad.net.HttpClient;
import com.vellalia.sdk.abroad.net.RequestUtils;
import com.vellalia.sdk.abroad.util.Logger2;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;

import java.util.HashMap;

import org.json.JSONObject;

public class LeyoBindingData {
    private static volatile LeyoBindingData instance;

    /**
     * In the shown code, DELETE, UPLOAD and REQUEST are only used to tag the LeyoBindingDataBean
     * that each data call passes to onSuccess, so a shared callback can tell which call finished.
     */
    public static class Param {
        //type 1 - 游客,2 - 绑定账号
        public static final int TOURIST = 1;
        public static final int THIRD = 2;

        //类型
        public static final String DELETE = "delete_data";
        public static final String UPLOAD = "upload_data";
        public static final String REQUEST = "request_data";
    }

    /**
     * Double-checked locking, as in the account-binding singleton: the lock is taken only while
     * the instance is still null.
     */
    public static LeyoBindingData getInstance() {
        if (instance == null) {
            synchronized (LeyoBindingData.class) {
                if (instance == null) {
                    instance = new LeyoBindingData();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the stored data's version string. Failures pass only a message, with no code: not
     * initialized, not logged in, null param, sign mismatch, server message, transport error or
     * a reply that cannot be read.
     */
    public void getGameDataVersion(LeyoGetGameDataVersionParam getGameDataVersionParam, LeyoGetGameDataVersionCallback callback) {
        // The three pre-checks run in this order, so a null param with the SDK not initialized
        // reports only "sdk not initialized".
        if (!CoreManager.getInstance().isInitialized()) {
            getGameDataVersionFail("sdk not initialized", callback);
            return;
        }

        // Login state comes from the LeyoGameServerLogin singleton, so a valid param still fails
        // while no user is logged in.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            getGameDataVersionFail("user not login", callback);
            return;
        }

        if (getGameDataVersionParam == null) {
            getGameDataVersionFail("getGameDataVersionParam is null", callback);
            return;
        }

        try {
            JSONObject data = new JSONObject();
            // Sends uid, user_id, third_id and type, the same fields requestData sends.
            data.put("uid", getGameDataVersionParam.uid);
            data.put("user_id", getGameDataVersionParam.userId);
            data.put("third_id", getGameDataVersionParam.thirdId);
            data.put("type", getGameDataVersionParam.type);

            // The nonce, the timestamp in seconds and key are made per request. The sign is built
            // from these three, and sign and key then encrypt the body, so the reply must be checked
            // and decrypted with these same values.
            String nonce = RequestUtils.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = RequestUtils.generateKey();
            String sign = RequestUtils.generateSign(key, nonce, timestamp);
            HashMap<String, String> header = RequestUtils.buildHeaders("getGameDataVersion", sign, key, nonce, timestamp);
            String dataStr = data.toString();
            String formData = RequestUtils.encrypt(dataStr, sign, key);
            HttpClient.with(CoreManager.getInstance().getContext()).post("https://data.sdk-backend.example/api/v2.Third/getVersion", formData, header, new HttpClient.ResponseCallback<String>() {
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
                                        getGameDataVersionFail("check sign fail", callback);
                                        return;
                                    }

                                    String dataStr = RequestUtils.decrypt(resultJson, sign, key);
                                    Logger2.debug("LeyoBindingData getGameDataVersion decrypt\n" + dataStr);
                                    JSONObject dataJson = new JSONObject(dataStr);
                                    // The reply data must hold ver; a missing field throws and the
                                    // catch passes the exception's message to the callback.
                                    String ver = dataJson.getString("ver");
                                    if (callback != null) {
                                        callback.onSuccess(ver);
                                    }
                                } else {
                                    // A non-200 status is not passed on. Only the server's message
                                    // reaches the callback, and a missing message throws into the
                                    // catch below.
                                    String message = resultJson.getString("message");
                                    getGameDataVersionFail(message, callback);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                getGameDataVersionFail(e.getMessage(), callback);
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            Logger2.error("LeyoBindingData getGameDataVersion onReqFailed\n" + error);
                            // The transport error text reaches the callback unchanged; no code
                            // separates it from other failures.
                            getGameDataVersionFail(error, callback);
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads game data with its version. Failure codes are "-1" when not initialized, "-2" when
     * not logged in, "-101" for a null param, "-3" for a sign mismatch, "400" for a transport
     * failure, "-4" for a reply that cannot be read, and otherwise the server status as text.
     */
    public void uploadData(LeyoBindingUploadDataParam uploadDataParam, LeyoBindingDataCallback callback) {
        if (!CoreManager.getInstance().isInitialized()) {
            bindDataFail("-1", "sdk not initialized", callback);
            return;
        }

        // Because initialization is checked first, "-2" means the SDK was ready but no user was
        // logged in.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            bindDataFail("-2", "user not login", callback);
            return;
        }

        if (uploadDataParam == null) {
            bindDataFail("-101", "uploadDataParam is null", callback);
            return;
        }

        try {
            JSONObject data = new JSONObject();
            data.put("uid", uploadDataParam.uid);
            data.put("user_id", uploadDataParam.userId);
            // gameData is sent under the key data and ver under ver. requestData reads these same
            // two keys back from a stored copy.
            data.put("data", uploadDataParam.gameData);
            data.put("ver", uploadDataParam.ver);

            String nonce = RequestUtils.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = RequestUtils.generateKey();
            String sign = RequestUtils.generateSign(key, nonce, timestamp);
            // Each method passes a fixed action name to the headers rather than taking one from
            // the URL.
            HashMap<String, String> header = RequestUtils.buildHeaders("uploadData", sign, key, nonce, timestamp);
            String dataStr = data.toString();
            String formData = RequestUtils.encrypt(dataStr, sign, key);

            HttpClient.with(CoreManager.getInstance().getContext()).post("https://data.sdk-backend.example/api/v2.Third/saveFile", formData, header, new HttpClient.ResponseCallback<String>() {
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
                                bindDataFail("-3", "check sign fail", callback);
                                return;
                            }

                            String dataStr = RequestUtils.decrypt(resultJson, sign, key);
                            Logger2.debug("LeyoBindingData uploadGameData decrypt\n" + dataStr);
                            JSONObject dataJson = new JSONObject(dataStr);
                            // Only last_time is read from the reply. The upload bean carries that
                            // value and the UPLOAD tag, with no game data or version set.
                            long lastTime = dataJson.getLong("last_time");
                            // The bean is built only when there is a callback to receive it, so a
                            // null callback makes a successful upload silent.
                            if (callback != null) {
                                LeyoBindingDataBean bindingDataBean = new LeyoBindingDataBean();
                                bindingDataBean.setBindingDataType(Param.UPLOAD);
                                bindingDataBean.setLastTime(lastTime);
                                callback.onSuccess(bindingDataBean);
                            }
                        } else {
                            String message = resultJson.getString("message");
                            bindDataFail(String.valueOf(status), message, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bindDataFail("-4", e.getMessage(), callback);
                    }
                }

                @Override
                public void onFailed(String error) {
                    Logger2.error("LeyoBindingData uploadGameData onReqFailed\n" + error);
                    bindDataFail("400", error, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads stored game data with the same pre-checks and failure codes as uploadData. Its
     * body has the same four fields as getGameDataVersion, and a successful reply fills a bean
     * with data, ver and last_time.
     */
    public void requestData(LeyoBindingRequestDataParam requestDataParam, LeyoBindingDataCallback callback) {
        if (!CoreManager.getInstance().isInitialized()) {
            bindDataFail("-1", "sdk not initialized", callback);
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            bindDataFail("-2", "user not login", callback);
            return;
        }

        if (requestDataParam == null) {
            bindDataFail("-101", "requestDataParam is null", callback);
            return;
        }

        try {
            JSONObject data = new JSONObject();
            data.put("uid", requestDataParam.uid);
            data.put("user_id", requestDataParam.userId);
            data.put("third_id", requestDataParam.thirdId);
            data.put("type", requestDataParam.type);

            String nonce = RequestUtils.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = RequestUtils.generateKey();
            String sign = RequestUtils.generateSign(key, nonce, timestamp);
            HashMap<String, String> header = RequestUtils.buildHeaders("requestData", sign, key, nonce, timestamp);
            String dataStr = data.toString();
            String formData = RequestUtils.encrypt(dataStr, sign, key);
            HttpClient.with(CoreManager.getInstance().getContext()).post("https://data.sdk-backend.example/api/v2.Third/getFile", formData, header, new HttpClient.ResponseCallback<String>() {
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
                                bindDataFail("-3", "check sign fail", callback);
                                return;
                            }

                            String dataStr = RequestUtils.decrypt(resultJson, sign, key);
                            Logger2.debug("LeyoBindingData requestGameData decrypt\n" + dataStr);
                            JSONObject dataJson = new JSONObject(dataStr);
                            // All three fields are required. Even after the sign check passes, a
                            // missing data, ver or last_time throws, and the caller gets "-4".
                            String gameDataStr = dataJson.getString("data");
                            String ver = dataJson.getString("ver");
                            long lastTime = dataJson.getLong("last_time");
                            if (callback != null) {
                                LeyoBindingDataBean bindingDataBean = new LeyoBindingDataBean();
                                bindingDataBean.setBindingDataType(Param.REQUEST);
                                bindingDataBean.setGameData(gameDataStr);
                                bindingDataBean.setVer(ver);
                                bindingDataBean.setLastTime(lastTime);
                                callback.onSuccess(bindingDataBean);
                            }
                        } else {
                            String message = resultJson.getString("message");
                            bindDataFail(String.valueOf(status), message, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bindDataFail("-4", e.getMessage(), callback);
                    }
                }

                @Override
                public void onFailed(String error) {
                    Logger2.error("LeyoBindingData requestGameData onReqFailed\n" + error);
                    bindDataFail("400", error, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only uid and user_id, and uses the same pre-checks and codes as the other data calls.
     * The reply is never decrypted.
     */
    public void deleteData(LeyoBindingDeleteDataParam deleteDataParam, LeyoBindingDataCallback callback) {
        if (!CoreManager.getInstance().isInitialized()) {
            bindDataFail("-1", "sdk not initialized", callback);
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            bindDataFail("-2", "user not login", callback);
            return;
        }

        if (deleteDataParam == null) {
            bindDataFail("-101", "deleteDataParam is null", callback);
            return;
        }

        try {
            JSONObject data = new JSONObject();
            data.put("uid", deleteDataParam.uid);
            data.put("user_id", deleteDataParam.userId);

            String nonce = RequestUtils.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = RequestUtils.generateKey();
            String sign = RequestUtils.generateSign(key, nonce, timestamp);
            HashMap<String, String> header = RequestUtils.buildHeaders("deleteData", sign, key, nonce, timestamp);
            String dataStr = data.toString();
            String formData = RequestUtils.encrypt(dataStr, sign, key);
            HttpClient.with(CoreManager.getInstance().getContext()).post("https://data.sdk-backend.example/api/v2.Third/logout", formData, header, new HttpClient.ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    onResponse(response);
                }

                public void onResponse(String response) {
                    try {
                        JSONObject resultJson = new JSONObject(response);
                        int status = resultJson.getInt("status");
                        // A 200 status alone counts as success. No verifySign call runs here,
                        // unlike uploadData and requestData, and the bean holds only the DELETE
                        // tag.
                        if (status == 200) {
                            if (callback != null) {
                                LeyoBindingDataBean bindingDataBean = new LeyoBindingDataBean();
                                bindingDataBean.setBindingDataType(Param.DELETE);
                                callback.onSuccess(bindingDataBean);
                            }
                        } else {
                            String message = resultJson.getString("message");
                            // A non-200 status is passed on as its decimal text, for example 403
                            // becomes "403". A reply without message falls into the catch and
                            // gives "-4" instead.
                            bindDataFail(String.valueOf(status), message, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bindDataFail("-4", e.getMessage(), callback);
                    }
                }

                @Override
                public void onFailed(String error) {
                    Logger2.error("LeyoBindingData deleteGameData onReqFailed\n" + error);
                    bindDataFail("400", error, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the message and passes it alone to the version callback, whose onFailed takes no code.
     */
    private void getGameDataVersionFail(String error, LeyoGetGameDataVersionCallback callback) {
        Logger2.error(error);
        if (callback != null) {
            callback.onFailed(error);
        }
    }

    /**
     * Logs the message and passes code and message on. The codes are strings: negative values for
     * local checks and unreadable replies, "400" for transport failures, and otherwise the server
     * status.
     */
    private void bindDataFail(String code, String error, LeyoBindingDataCallback callback) {
        Logger2.error(error);
        if (callback != null) {
            callback.onFailed(code, error);
        }
    }
}
