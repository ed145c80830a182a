/*
 * Exchanges a user id for a game-server login token by posting device and app details as JSON. It
 * keeps the returned token and server user id in fields and persists them through SPUtil. One
 * shared instance comes from getInstance, and isLogin turns true only after a status-200 reply.
 * Until then getLoginToken and getLoginUserId return empty strings. Results reach the caller only
 * through LeyoLoginCallback: success yields a LeyoLoginResult, and failure yields the server
 * status, -4 for an unreadable reply or -1 for a request error.
 */
package com.vellalia.sdk.abroad.login;

import android.app.Activity;
import android.os.Build;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.net.HttpClient;
import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.utils.RegionInfo;
import com.vellalia.sdk.abroad.utils.UidUtils;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.abroad.utils.SPUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 请求游戏服务器登录
 */
public class LeyoGameServerLogin {
    /**
     * Volatile together with the double-checked lock in getInstance, so no thread can see a partly
     * constructed instance.
     */
    private static volatile LeyoGameServerLogin instance;
    private Activity mActivity;
    private String mAppId = "";
    /**
     * Storage keys under which the token and the server user id are saved through SPUtil.
     */
    private final String TOKEN_SAVE = "leyo_game_server_login_token";
    private final String USER_ID_SAVE = "leyo_game_server_login_user_id";
    private String mUid;
    private String mToken;
    private String mUserId;

    /**
     * Set only inside the status-200 branch of login and never set back to false in this class.
     */
    private boolean isLogin = false;

    /**
     * mUid starts as the SDK's uid, and each call to login overwrites it with the id passed in.
     */
    public LeyoGameServerLogin() {
        mUid = LeyoGameSDK.getInstance().getUid();
        mToken = "";
        mUserId = "";
    }


    public static LeyoGameServerLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoGameServerLogin.class) { // 加锁
                if (instance == null) {
                    instance = new LeyoGameServerLogin();
                }
            }
        }
        return instance;
    }

    public void login(Activity activity, String userId, final LeyoLoginCallback callback) {
        mActivity = activity;
        mUid = userId;
        // Refreshed on each login before getHeaders reads it, so the X-LEYO-APP-ID header carries
        // the current app id.
        mAppId = LeyoGameSDK.getInstance().getAppId();
        try {
            JSONObject json = new JSONObject();
            json.put("uid", mUid);
            json.put("country_code", RegionInfo.getCountryCode());
            json.put("platform", "android");
            json.put("oaid", LeyoGameSDK.getInstance().getOaid());
            json.put("androidid", UidUtils.getUid(mActivity));
            json.put("ua", LeyoGameSDK.getInstance().getUserAgent());
            json.put("app_version", LeyoGameSDK.getInstance().getVer());
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("sdk_version", "1.1.5");
            HttpClient.with(mActivity).post("https://data.game-server.example/api/v1.index/token", json.toString(),getHeaders(), new HttpClient.ResponseCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // the response carries the login token, so its body is not logged
                    LeyoLogUtil.logI("LeyoGameServerLogin login onReqSuccess");
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        // Only 200 counts as success. Any other status, say 403, goes to
                        // onLoginFailed(403, message) with the server's own message.
                        if (status == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            mToken = data.getString("token");
                            // The token and user id are saved and isLogin is set before is_ban and
                            // cur_time are read. If either field is missing, the login state is
                            // already stored but the callback still gets -4.
                            SPUtil.setStringSP(mActivity, TOKEN_SAVE, mToken);
                            mUserId = data.getString("userid");
                            SPUtil.setStringSP(mActivity, USER_ID_SAVE, mUserId);
                            isLogin = true;
                            int isBan = data.getInt("is_ban");
                            long curTime = data.getLong("cur_time");
                            if (callback != null) {
                                // Passes both the SDK's uid and the id used for this login, which
                                // differ when a third-party account id was used.
                                LeyoLoginResult loginResult = new LeyoLoginResult(mUserId, isBan, curTime, status, LeyoGameSDK.getInstance().getUid(), mUid);
                                callback.onLoginSuccess(loginResult);
                            }
                        } else {
                            if (callback != null) {
                                callback.onLoginFailed(status,jsonObject.getString("message"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LeyoLogUtil.logE("LeyoGameServerLogin login Exception:\n" + e.getMessage());
                        if (callback != null) {
                            // -4 covers a reply that is not JSON or lacks a field read above,
                            // including a missing "message" on a failed status.
                            callback.onLoginFailed(-4, e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerLogin login onReqFailed\n" + errorMsg);
                    if (callback != null) {
                        // -1 marks a failure of the HTTP request itself, as opposed to a
                        // server-reported status.
                        callback.onLoginFailed(-1,errorMsg);
                    }
                }
            });
        } catch (JSONException e) {
            // If building the request body throws, nothing is sent and the callback is never
            // called.
            e.printStackTrace();
        }
    }

    public String getLoginToken() {
        return mToken;
    }

    public String getLoginUserId() {
        return mUserId;
    }

    public String getUid() {
        return mUid;
    }

    public boolean isLogin() {
        // Also requires the SDK to be initialised, so a stored login counts only while the SDK
        // reports isInit.
        return isLogin && LeyoGameSDK.getInstance().isInit();
    }

    /**
     * Rebuilt on every request from mAppId and the SDK version.
     */
    private HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-LEYO-APP-ID", mAppId);
        headers.put("X-LEYO-VERSION", LeyoGameSDK.getInstance().getVer());
        return headers;
    }
}
