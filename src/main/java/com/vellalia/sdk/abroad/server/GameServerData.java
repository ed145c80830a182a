/*
 * Sends the SDK's game-related requests to a remote data service: config keys, public parameters,
 * a user's save data (save, load, delete), pay and login records, and online time. Each public
 * method other than getConfigs, directly or through a do* helper, follows the same steps. It
 * checks that CoreManager is initialized and that LeyoGameServerLogin reports a login, builds a
 * JSON body, and creates a per-request key, nonce, timestamp and sign through RequestUtils. It
 * then encrypts the body and posts it with HttpClient. Methods that take a callback verify the
 * reply's sign and decrypt it with the same key and sign before parsing, and report results to
 * that callback, which may be null; setRecord and userOnline only log the outcome.
 */
package com.vellalia.sdk.abroad.server;

import android.app.Activity;

import com.vellalia.sdk.abroad.util.Logger2;
import com.vellalia.sdk.abroad.gameData.bean.LeyoParams;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRecordBean;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRecordParam;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.abroad.gameData.bean.LeyoUploadDataBean;
import com.vellalia.sdk.abroad.gameData.callback.LeyoConfigsCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoRecordCallback;
import com.vellalia.sdk.abroad.core.CoreManager;
import com.vellalia.sdk.abroad.net.HttpClient;
import com.vellalia.sdk.abroad.net.RequestUtils;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 游戏数据管理类
 *
 * 提供游戏存档、加载、删除、参数获取等功能
 */
public class GameServerData {

    /**
     * Holds the one shared instance. It is volatile so that a thread seeing a non-null reference
     * in getInstance also sees a fully constructed object, which the double-checked locking below
     * depends on.
     */
    public static volatile GameServerData instance;

    /**
     * Creates the singleton lazily. The outer null check skips locking once the instance exists,
     * and the inner check, made under the class lock, stops two threads that both saw null from
     * each building one. The class keeps no other fields, so all calls share only the state held
     * by CoreManager and LeyoGameServerLogin.
     */
    public static GameServerData getInstance() {
        if (instance == null) {
            synchronized (GameServerData.class) {
                if (instance == null) {
                    instance = new GameServerData();
                }
            }
        }
        return instance;
    }

    // ==================== 获取配置 ====================

    /**
     * 获取配置参数(key/xml_key)
     *
     * @param activity 当前Activity实例
     * @param callback 获取结果回调
     */
    public void getConfigs(Activity activity, LeyoConfigsCallback callback) {
        // Unlike every other request here, this one needs neither initialization nor login, and it
        // sends plain JSON with no sign or encryption. Its uid comes from CoreManager. Only a
        // JSONException from building the body is caught, and it is rethrown unchecked to the
        // caller.
        try {
            JSONObject json = new JSONObject();
            json.put("uid", CoreManager.getInstance().getUid());

            HashMap<String, String> headers = new HashMap<>();
            // Headers are built by hand with just app id and version, rather than through
            // RequestUtils.buildHeaders as the signed calls do.
            headers.put("X-LEYO-APP-ID", CoreManager.getInstance().getAppId());
            headers.put("X-LEYO-VERSION", CoreManager.getInstance().getVersion());

            // HttpClient is bound to the given activity here, while the other requests bind to
            // CoreManager's context. The result arrives later in this callback, so the method
            // returns before any outcome is known.
            HttpClient.with(activity)
                    .post("https://data.sdk-service.example/api/v2.index/config", json.toString(), headers, new HttpClient.ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            Logger2.info("LeyoGameServerData getConfigs onReqSuccess");
                            try {
                                JSONObject resJson = new JSONObject(response);
                                int status = resJson.getInt("status");
                                // status is read from the JSON body, not from the HTTP status
                                // line. Any value other than 200 is treated as a server-side
                                // failure, and the body's message is passed to onFailed.
                                if (status == 200) {
                                    JSONObject dataJson = resJson.getJSONObject("data");
                                    // getString throws JSONException if key or xml_key is missing,
                                    // so an incomplete data object ends in the catch below instead
                                    // of in onSuccess.
                                    String key = dataJson.getString("key");
                                    String xmlKey = dataJson.getString("xml_key");
                                    if (callback != null) {
                                        callback.onSuccess(key, xmlKey);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailed(resJson.getString("message"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Malformed response JSON, a missing status, data or message
                                // field, or a wrongly typed value all end here, and the callback
                                // receives the exception's message.
                                String err = e.getMessage();
                                Logger2.error("LeyoGameServerData getConfigs Exception\n" + err);
                                if (callback != null) {
                                    callback.onFailed(err);
                                }
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            // Transport-level failures reported by HttpClient are logged and
                            // passed through to the caller unchanged.
                            Logger2.error("LeyoGameServerData getConfig onReqFailed\n" + error);
                            if (callback != null) {
                                callback.onFailed(error);
                            }
                        }
                    });
        } catch (JSONException e) {
            // A JSONException from json.put is rethrown as an unchecked exception, so it reaches
            // the caller of getConfigs and not the callback.
            throw new RuntimeException(e);
        }
    }

    // ==================== 获取公共参数 ====================

    /**
     * 获取公共参数（后台配置参数）
     *
     * 需要在登录成功后调用。
     *
     * @param platform 平台
     * @param callback 获取结果回调
     */
    public void getParams(String platform, LeyoParamsCallback callback) {
        // The gates run in a fixed order, initialization first and then login. Each reports
        // through failParams and returns before any request is built.
        if (!CoreManager.getInstance().isInitialized()) {
            String err = "sdk not initialized";
            Logger2.error(err);
            failParams(err, callback);
            return;
        }
        // getParams requires a logged-in user, because uid and user_id are read from LeyoGameServerLogin
        // below.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            String err = "user not login";
            Logger2.error(err);
            failParams(err, callback);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uid", LeyoGameServerLogin.getInstance().getUid());
            json.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            // platform is sent exactly as given. The body is the plain JSON that gets encrypted
            // below.
            json.put("platform", platform);

            // Setup shared by every signed call: a nonce from RequestUtils.randomString(16), and a
            // timestamp in whole seconds (for example 1700000000999 ms becomes 1700000000). Then a
            // fresh key is made, and a sign derived from key, nonce and timestamp. The key must
            // exist before the sign, and the sign before the headers and the encryption, since
            // both use it.
            String nonce = RequestUtils.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = RequestUtils.generateKey();
            String sign = RequestUtils.generateSign(key, nonce, timestamp);

            // "getParams" is the action name given to buildHeaders. Each signed request passes its
            // own name along with the same sign, key, nonce and timestamp.
            HashMap<String, String> headers = RequestUtils.buildHeaders("getParams", sign, key, nonce, timestamp);
            // The body is encrypted with this request's sign and key. The callback captures these
            // same two local values to verify and decrypt the reply, so each call's reply is
            // checked only against the values made for that call.
            String encryptedData = RequestUtils.encrypt(json.toString(), sign, key);

            HttpClient.with(CoreManager.getInstance().getContext())
                    .post("https://data.sdk-service.example/api/v2.index/params", encryptedData, headers, new HttpClient.ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject resJson = new JSONObject(response);
                                int status = resJson.getInt("status");
                                if (status == 200) {
                                    // 需要校验sign和解密data
                                    if (!RequestUtils.verifySign(resJson, key)) {
                                        failParams("check sign fail", callback);
                                        return;
                                    }
                                    // Decryption uses the same sign and key that encrypted the
                                    // request. Any exception it throws is caught below and
                                    // reported through failParams.
                                    String decrypted = RequestUtils.decrypt(resJson, sign, key);
                                    Logger2.debug("LeyoGameServerData getParams decrypt\n" + decrypted);
                                    // nextValue reads the first JSON value of the decrypted text.
                                    // Text starting with an object, such as {"param":...}, yields
                                    // a JSONObject, while a quoted JSON string yields a String and
                                    // takes the else branch.
                                    Object param = new JSONTokener(decrypted).nextValue();
                                    if (param instanceof JSONObject) { // param的类型：String(未配置时)、JSONObject
                                        if (callback != null) {
                                            // The decrypted text is parsed again as an object.
                                            // param, information, email and qq must all be
                                            // present, or getString throws and the catch below
                                            // reports the message. When callback is null, this
                                            // parsing is skipped entirely.
                                            JSONObject dataJson = new JSONObject(decrypted);
                                            String paramString = dataJson.getString("param");
                                            String information = dataJson.getString("information");
                                            String email = dataJson.getString("email");
                                            String qq = dataJson.getString("qq");
                                            // LeyoParams receives qq before email, the reverse of
                                            // the order in which they are read above.
                                            LeyoParams params = new LeyoParams(paramString, information, qq, email);
                                            callback.onSuccess(params);
                                        }
                                    } else {
                                        // Reached when the decrypted data is not a JSON object.
                                        // The message says that no public parameters are
                                        // configured on the server.
                                        failParams("后台未配置有公共参数", callback);
                                    }
                                } else {
                                    String message = resJson.getString("message");
                                    failParams(message, callback);
                                }
                            } catch (Exception e) {
                                // Catches any exception raised while handling the reply, including
                                // JSON errors and anything thrown by verifySign or decrypt, and
                                // forwards its message through failParams.
                                e.printStackTrace();
                                String err = e.getMessage();
                                Logger2.error("LeyoGameServerData getParams Exception\n" + err);
                                failParams(err, callback);
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            Logger2.error("LeyoGameServerData getParams onReqFailed\n" + error);
                            failParams(error, callback);
                        }
                    });
        } catch (Exception e) {
            // Exceptions raised while building, signing, encrypting or posting the request land
            // here. They are printed and logged, and this path does not call the callback.
            e.printStackTrace();
            Logger2.error("LeyoGameServerData getParams Exception\n" + e.getMessage());
        }
    }

    /**
     * callback.onFailed()回调
     */
    private void failParams(String err, LeyoParamsCallback callback) {
        // Makes the callback optional: a null callback turns every failure into a no-op beyond
        // whatever logging the caller already did.
        if (callback != null) {
            callback.onFailed(err);
        }
    }

    // ==================== 游戏数据存档/加载/删除 ====================

    /**
     * 游戏数据存档
     *
     * 将游戏数据保存到服务器。
     *
     * @param data     游戏数据(String格式)
     * @param callback 上传结果回调
     */
    public void uploadGameData(String data, LeyoGameServerDataUploadCallback callback) {
        // Sends the save under the logged-in user id and CoreManager's version. The id is read
        // before doUploadGameData checks login, and a logged-out state is then rejected there.
        doUploadGameData(data, LeyoGameServerLogin.getInstance().getLoginUserId(), CoreManager.getInstance().getVersion(), callback);
    }

    /**
     * 游戏上传（指定版本）
     *
     * @param data     游戏存档(String格式)
     * @param version  版本
     * @param callback 上传结果回调
     */
    public void uploadGameDataWithVersion(String data, String version, LeyoGameServerDataUploadCallback callback) {
        // Same as uploadGameData, but the caller's version string is sent as ver instead of
        // CoreManager's.
        doUploadGameData(data, LeyoGameServerLogin.getInstance().getLoginUserId(), version, callback);
    }

    /**
     * 游戏上传（指定用户ID）
     *
     * @param data     游戏存档(String格式)
     * @param user_id  用户登录ID
     * @param callback 上传结果回调
     */
    public void uploadGameDataById(String data, String user_id, LeyoGameServerDataUploadCallback callback) {
        // Same as uploadGameData, but the given user_id is sent. uid still comes from
        // LeyoGameServerLogin, so a login is still required.
        doUploadGameData(data, user_id, CoreManager.getInstance().getVersion(), callback);
    }

    /**
     * 游戏上传（内部使用）
     */
    private void doUploadGameData(String data, String user_id, String version,
                                  LeyoGameServerDataUploadCallback callback) {
        // Same init-then-login gate as getParams, reporting through failUpload.
        if (!CoreManager.getInstance().isInitialized()) {
            String err = "sdk not initialized";
            Logger2.error(err);
            failUpload(err, callback);
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            String err = "user not login";
            Logger2.error(err);
            failUpload(err, callback);
            return;
        }
        try {
            // Body fields are uid, user_id, data (the save, sent as one string) and ver, all of
            // which are encrypted together below.
            JSONObject json = new JSONObject();
            json.put("uid", LeyoGameServerLogin.getInstance().getUid());
            json.put("user_id", user_id);
            json.put("data", data);
            json.put("ver", version);

            String nonce = RequestUtils.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = RequestUtils.generateKey();
            String sign = RequestUtils.generateSign(key, nonce, timestamp);

            // "upload" is this request's action name for buildHeaders. The key, nonce, timestamp
            // and sign steps match getParams.
            HashMap<String, String> headers = RequestUtils.buildHeaders("upload", sign, key, nonce, timestamp);
            String encryptedData = RequestUtils.encrypt(json.toString(), sign, key);

            HttpClient.with(CoreManager.getInstance().getContext())
                    .post("https://data.sdk-service.example/api/v2.user/saveFile", encryptedData, headers, new HttpClient.ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject resJson = new JSONObject(response);
                                int status = resJson.getInt("status");
                                if (status == 200) {
                                    // The reply's sign is checked with this request's key before
                                    // anything is decrypted. A mismatch stops here with "check
                                    // sign fail".
                                    if (!RequestUtils.verifySign(resJson, key)) {
                                        String err = "check sign fail";
                                        failUpload(err, callback);
                                        return;
                                    }
                                    String decrypted = RequestUtils.decrypt(resJson, sign, key);
                                    Logger2.debug("LeyoGameServerData uploadGameData decrypt\n" + decrypted);
                                    JSONObject dataJson = new JSONObject(decrypted);
                                    // The reply must contain last_time as a number. getLong throws
                                    // if it is missing or not numeric, and that ends in failUpload
                                    // with the exception's message.
                                    long last_time = dataJson.getLong("last_time");
                                    LeyoUploadDataBean bean = new LeyoUploadDataBean(last_time);
                                    if (callback != null) {
                                        callback.onSuccess(bean);
                                    }
                                } else {
                                    String message = resJson.getString("message");
                                    failUpload(message, callback);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception from parsing, verifying or decrypting the reply is
                                // reported as an upload failure carrying the exception's message.
                                failUpload(e.getMessage(), callback);
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            Logger2.error("LeyoGameServerData uploadGameData onReqFailed\n" + error);
                            failUpload(error, callback);
                        }
                    });
        } catch (Exception e) {
            // Failures while building or sending the upload are only printed here, and the
            // callback is not called on this path.
            e.printStackTrace();
        }
    }

    /**
     * Null-safe failure helper for uploads. It does not log, so callers log first where needed.
     */
    private void failUpload(String err, LeyoGameServerDataUploadCallback cb) {
        if (cb != null) {
            cb.onFailed(err);
        }
    }

    /**
     * 游戏加载
     *
     * @param callback 请求结果回调
     */
    public void requestGameData(LeyoGameServerDataRequestCallback callback) {
        // Loads the save of the user id currently reported by LeyoGameServerLogin.
        doRequestGameData(LeyoGameServerLogin.getInstance().getLoginUserId(), callback);
    }

    /**
     * 游戏加载（指定用户ID）
     *
     * @param user_id  用户登录ID
     * @param callback 请求结果回调
     */
    public void requestGameDataById(String user_id, LeyoGameServerDataRequestCallback callback) {
        // Loads the save of the given user_id. uid still comes from the login state, and a login
        // is still required.
        doRequestGameData(user_id, callback);
    }

    /**
     * requestGameData（内部使用）
     */
    private void doRequestGameData(String user_id, LeyoGameServerDataRequestCallback callback) {
        // Init-then-login gate, reporting through failRequest.
        if (!CoreManager.getInstance().isInitialized()) {
            String err = "sdk not initialized";
            Logger2.error(err);
            failRequest(err, callback);
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            String err = "user not login";
            Logger2.error(err);
            failRequest(err, callback);
            return;
        }

        try {
            // The body holds only uid and user_id. Which save is returned depends on these two
            // values alone.
            JSONObject json = new JSONObject();
            json.put("uid", LeyoGameServerLogin.getInstance().getUid());
            json.put("user_id", user_id);

            String nonce = RequestUtils.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = RequestUtils.generateKey();
            String sign = RequestUtils.generateSign(key, nonce, timestamp);

            // "request" is this call's action name. The key, sign and encryption steps are the
            // same as in the other signed calls.
            HashMap<String, String> headers = RequestUtils.buildHeaders("request", sign, key, nonce, timestamp);
            String encryptedData = RequestUtils.encrypt(json.toString(), sign, key);

            HttpClient.with(CoreManager.getInstance().getContext())
                    .post("https://data.sdk-service.example/api/v2.user/getFile", encryptedData, headers, new HttpClient.ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject resJson = new JSONObject(response);
                                int status = resJson.getInt("status");
                                if (status == 200) {
                                    if (!RequestUtils.verifySign(resJson, key)) {
                                        String err = "check sign fail";
                                        failRequest(err, callback);
                                        return;
                                    }
                                    String decrypted = RequestUtils.decrypt(resJson, sign, key);
                                    Logger2.debug("LeyoGameServerData requestGameData decrypt\n" + decrypted);
                                    JSONObject dataJson = new JSONObject(decrypted);
                                    // data, ver and last_time must all be present in the decrypted
                                    // object. If any one is missing, getString or getLong throws,
                                    // and the whole load is reported as failed rather than partly
                                    // filled.
                                    String data = dataJson.getString("data");
                                    String ver = dataJson.getString("ver");
                                    long last_time = dataJson.getLong("last_time");
                                    LeyoRequestDataBean bean = new LeyoRequestDataBean(data, ver, last_time);
                                    if (callback != null) {
                                        callback.onSuccess(bean);
                                    }
                                } else {
                                    String message = resJson.getString("message");
                                    failRequest(message, callback);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception while handling the reply becomes onFailed with the
                                // exception's message.
                                failRequest(e.getMessage(), callback);
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            Logger2.error("LeyoGameServerData requestGameData onReqFailed\n" + error);
                            failRequest(error, callback);
                        }
                    });
        } catch (Exception e) {
            // Failures before the post are printed only, and no callback is made for them.
            e.printStackTrace();
        }
    }

    /**
     * Null-safe failure helper for loads, with no logging of its own.
     */
    private void failRequest(String err, LeyoGameServerDataRequestCallback cb) {
        if (cb != null) {
            cb.onFailed(err);
        }
    }

    /**
     * 游戏删档
     *
     * @param callback 删除结果回调
     */
    public void deleteGameData(LeyoGameServerDataDeleteCallback callback) {
        // Deletes the save of the user id currently reported by LeyoGameServerLogin.
        doDeleteGameData(LeyoGameServerLogin.getInstance().getLoginUserId(), callback);
    }

    /**
     * 游戏删档（指定用户ID）
     *
     * @param user_id  用户登录ID
     * @param callback 删除结果回调
     */
    public void deleteGameDataById(String user_id, LeyoGameServerDataDeleteCallback callback) {
        // Deletes the save of the given user_id. uid still comes from the login state.
        doDeleteGameData(user_id, callback);
    }

    /**
     * deleteGameData（内部使用）
     */
    private void doDeleteGameData(String user_id, LeyoGameServerDataDeleteCallback callback) {
        // Init-then-login gate, reporting through failDelete.
        if (!CoreManager.getInstance().isInitialized()) {
            String err = "sdk not initialized";
            Logger2.error(err);
            failDelete(err, callback);
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            String err = "user not login";
            Logger2.error(err);
            failDelete(err, callback);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uid", LeyoGameServerLogin.getInstance().getUid());
            json.put("user_id", user_id);

            String nonce = RequestUtils.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = RequestUtils.generateKey();
            String sign = RequestUtils.generateSign(key, nonce, timestamp);

            // "delete" is this call's action name for buildHeaders.
            HashMap<String, String> headers = RequestUtils.buildHeaders("delete", sign, key, nonce, timestamp);
            String encryptedData = RequestUtils.encrypt(json.toString(), sign, key);

            HttpClient.with(CoreManager.getInstance().getContext())
                    .post("https://data.sdk-service.example/api/v2.user/logout", encryptedData, headers, new HttpClient.ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject resJson = new JSONObject(response);
                                int status = resJson.getInt("status");
                                if (status == 200) {
                                    if (!RequestUtils.verifySign(resJson, key)) {
                                        String err = "check sign fail";
                                        failDelete(err, callback);
                                        return;
                                    }
                                    // The decrypted data is only logged, and onSuccess takes no
                                    // arguments. Decryption still runs first, so a reply that
                                    // passes the sign check but fails to decrypt ends in
                                    // failDelete instead of success.
                                    String decrypted = RequestUtils.decrypt(resJson, sign, key);
                                    Logger2.debug("LeyoGameServerData deleteGameData decrypt\n" + decrypted);
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                } else {
                                    String message = resJson.getString("message");
                                    failDelete(message, callback);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Exceptions from parsing, verifying or decrypting the reply are
                                // reported as a delete failure.
                                failDelete(e.getMessage(), callback);
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            Logger2.error("LeyoGameServerData deleteGameData onReqFailed\n" + error);
                            failDelete(error, callback);
                        }
                    });
        } catch (Exception e) {
            // Failures before the post are printed only.
            e.printStackTrace();
        }
    }

    /**
     * Null-safe failure helper for deletes.
     */
    private void failDelete(String err, LeyoGameServerDataDeleteCallback cb) {
        if (cb != null) {
            cb.onFailed(err);
        }
    }

    // ==================== 游戏其他信息上报 ====================

    /**
     * 修改付费信息
     *
     * 将付费标识和登录标识提交到服务器。
     *
     * @param recordParam LeyoRecordParam
     */
    public void setRecord(LeyoRecordParam recordParam) {
        // There is no callback, so all three gates (initialization, login, a null recordParam)
        // only log and return without sending anything.
        if (!CoreManager.getInstance().isInitialized()) {
            String err = "sdk not initialized";
            Logger2.error(err);
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            String err = "user not login";
            Logger2.error(err);
            return;
        }
        if (recordParam == null) {
            String err = "recordParam is null";
            Logger2.error(err);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // Record calls take uid from CoreManager and user_id from LeyoGameServerLogin, while save,
            // load, delete and online take uid from LeyoGameServerLogin.
            json.put("uid", CoreManager.getInstance().getUid());
            json.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            json.put("login_md5", recordParam.mLoginMd5);
            // is_pay is sent as 1 for true and 0 for false. getRecord maps it back by comparing
            // with 1.
            json.put("is_pay", recordParam.mIsPay ? 1 : 0);

            String nonce = RequestUtils.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = RequestUtils.generateKey();
            String sign = RequestUtils.generateSign(key, nonce, timestamp);

            // "setRecord" is this call's action name. The request is signed and encrypted like the
            // others.
            HashMap<String, String> headers = RequestUtils.buildHeaders("setRecord", sign, key, nonce, timestamp);
            String encryptedData = RequestUtils.encrypt(json.toString(), sign, key);

            // The reply is neither sign-checked nor decrypted here. Success and failure are only
            // logged, so a caller cannot learn whether the record was stored.
            HttpClient.with(CoreManager.getInstance().getContext())
                    .post("https://data.sdk-service.example/api/v2.Game/updateRecord", encryptedData, headers, new HttpClient.ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            Logger2.debug("LeyoGameServerData setRecord onReqSuccess\n" + response);
                        }

                        @Override
                        public void onFailed(String error) {
                            Logger2.error("LeyoGameServerData setRecord onReqFailed\n" + error);
                        }
                    });
        } catch (Exception e) {
            // Failures before the post are printed only.
            e.printStackTrace();
        }
    }

    /**
     * 获取付费信息
     *
     * @param callback 请求结果回调
     */
    public void getRecord(LeyoRecordCallback callback) {
        // These gates do not call Logger2 directly, because failRecord logs the message itself.
        if (!CoreManager.getInstance().isInitialized()) {
            String err = "sdk not initialized";
            failRecord(err, callback);
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            String err = "user not login";
            failRecord(err, callback);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uid", CoreManager.getInstance().getUid());
            json.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());

            String nonce = RequestUtils.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = RequestUtils.generateKey();
            String sign = RequestUtils.generateSign(key, nonce, timestamp);

            // "getRecord" is this call's action name. The body holds uid from CoreManager and
            // user_id from the login state.
            HashMap<String, String> headers = RequestUtils.buildHeaders("getRecord", sign, key, nonce, timestamp);
            String encryptedData = RequestUtils.encrypt(json.toString(), sign, key);

            HttpClient.with(CoreManager.getInstance().getContext())
                    .post("https://data.sdk-service.example/api/v2.Game/getRecord", encryptedData, headers, new HttpClient.ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject resJson = new JSONObject(response);
                                int status = resJson.getInt("status");
                                if (status == 200) {
                                    // The sign is checked against this request's key before
                                    // decryption, as in the other calls that take a callback.
                                    if (!RequestUtils.verifySign(resJson, key)) {
                                        String err = "check sign fail";
                                        failRecord(err, callback);
                                        return;
                                    }
                                    String decrypted = RequestUtils.decrypt(resJson, sign, key);
                                    Logger2.debug("LeyoGameServerData getRecord decrypt\n" + decrypted);
                                    JSONObject dataJson = new JSONObject(decrypted);
                                    // The decrypted object must contain login_md5 as a string and
                                    // is_pay as an integer, or the catch below reports failure.
                                    String loginMd5 = dataJson.getString("login_md5");
                                    int isPay = dataJson.getInt("is_pay");
                                    // is_pay becomes a boolean by comparing with 1: a value of 1
                                    // gives true, and any other integer, such as 0 or 2, gives
                                    // false.
                                    LeyoRecordBean bean = new LeyoRecordBean(loginMd5, isPay == 1);
                                    if (callback != null) {
                                        callback.onSuccess(bean);
                                    }
                                } else {
                                    String message = resJson.getString("message");
                                    failRecord(message, callback);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception while handling the reply is reported through
                                // failRecord, which also logs it.
                                failRecord(e.getMessage(), callback);
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            Logger2.error("LeyoGameServerData getRecord onReqFailed\n" + error);
                            failRecord(error, callback);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other failure helpers, this one logs the error before calling back, so each
     * getRecord failure is logged here, alongside any Logger2 call the caller has already made.
     */
    private void failRecord(String err, LeyoRecordCallback cb) {
        Logger2.error(err);
        if (cb != null) {
            cb.onFailed(err);
        }
    }

    /**
     * 在线上报
     *
     * @param heartTime 上报的时长(整数字符串)
     */
    public void userOnline(String heartTime) {
        // There is no callback, so both gates only log and return.
        if (!CoreManager.getInstance().isInitialized()) {
            String err = "sdk not initialized";
            Logger2.error(err);
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            String err = "user not login";
            Logger2.error(err);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uid", LeyoGameServerLogin.getInstance().getUid());
            json.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            // heartTime is parsed as a decimal int: "30" sends length 30. Text such as "3.5", or a
            // number outside the int range, throws NumberFormatException, which is caught below
            // before anything is sent.
            json.put("length", Integer.parseInt(heartTime));

            String nonce = RequestUtils.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = RequestUtils.generateKey();
            String sign = RequestUtils.generateSign(key, nonce, timestamp);

            // "userOnline" is this call's action name. The request is signed and encrypted like
            // the others.
            HashMap<String, String> headers = RequestUtils.buildHeaders("userOnline", sign, key, nonce, timestamp);
            String encryptedData = RequestUtils.encrypt(json.toString(), sign, key);

            // The reply is only logged. It is neither sign-checked nor decrypted.
            HttpClient.with(CoreManager.getInstance().getContext())
                    .post("https://data.sdk-service.example/api/v2.index/online", encryptedData, headers, new HttpClient.ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            Logger2.debug("LeyoGameServerData userOnline onReqSuccess\n" + response);
                        }

                        @Override
                        public void onFailed(String error) {
                            Logger2.error("LeyoGameServerData userOnline onReqFailed\n" + error);
                        }
                    });
        } catch (Exception e) {
            // Also catches the NumberFormatException from parsing heartTime. It is printed only,
            // and no request goes out.
            e.printStackTrace();
        }
    }
}
