/*
 * Connects the framework's user interface to the Leyo game SDK. It covers login, third-party
 * account binding, bind query and change, game-save upload, request, delete and version lookup,
 * redeem codes, and analytics properties. Most methods build a parameter object from their
 * arguments and from the device and third-party ids cached at the last successful login. They then
 * call the SDK asynchronously, log the result, and pass success or failure to the matching
 * SdkManager listener on the current activity's UI thread; if no listener is registered, nothing
 * is forwarded. Binding takes two steps: bind sets a flag and calls login, and the login callback
 * reads that flag to start the bind instead of reporting a login. Save-data calls send m_deviceId,
 * which stays null until a login has succeeded.
 */
package com.lordario.sdk.channel.hospital_gp;

import com.lordario.sdk.channel.hospital_gp.appsFlyer.AppsFlyerManager;
import com.lordario.sdk.channel.hospital_gp.thinkingAnalytic.ThinkingAnalyticManager;
import com.lordario.sdk.framework.SdkManager;
import com.lordario.sdk.framework.base.IUserBase;
import com.lordario.sdk.framework.utils.ActivityUtils;
import com.lordario.sdk.framework.utils.LogUtils;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.binding.LeyoAccountBinding;
import com.vellalia.sdk.abroad.binding.LeyoBindingData;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingAccountParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingDataBean;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingDeleteDataParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingQueryBean;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingRequestDataParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingUploadDataParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoGetGameDataVersionParam;
import com.vellalia.sdk.abroad.binding.callback.LeyoAccountBindingCallback;
import com.vellalia.sdk.abroad.binding.callback.LeyoAccountBindingQueryCallback;
import com.vellalia.sdk.abroad.binding.callback.LeyoBindingDataCallback;
import com.vellalia.sdk.abroad.binding.callback.LeyoGetGameDataVersionCallback;
import com.vellalia.sdk.abroad.login.LeyoLoginParam;
import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;

import org.json.JSONObject;

public class User implements IUserBase {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread that reads a
     * non-null instance also sees a fully constructed object.
     */
    private static volatile User instance;
    private User(){}
    /**
     * Third-party type sent by both bindOn and bindChange. It is 0 until startBind maps login type
     * "2" or "4". Any other login type leaves the value from the previous bind in place.
     */
    private int current_bind_type = 0;
    /**
     绑定标记
     */
    private boolean is_start_bind;
    /**
     * Uid returned by the most recent successful login, including logins started by bind. It is
     * sent as the uid of the bind, bind-change and all save-data requests.
     */
    private String m_deviceId;
    /**
     * Third-party id from the most recent successful login. It is sent with bindOn and bindChange
     * and is handed back to the bind and bind-change listeners.
     */
    private String m_thirdId;

    /**
     * The first check skips the lock once the instance exists. The second check inside the lock
     * stops two threads that both saw null from each creating an instance.
     */
    public static User getInstance() {
        if (instance == null) {
            synchronized (User.class) {
                if (instance == null) {
                    instance = new User();
                }
            }
        }
        return instance;
    }

    @Override
    public void login(String loginType) {
        LogUtils.log("start login, loginType: " + loginType);

        // loginType must be a decimal string such as "2" or "4". Integer.parseInt throws
        // NumberFormatException for null or non-numeric input before the SDK is called, so neither
        // the login listener nor the bind listener is notified.
        LeyoLoginParam leyoLoginParam = new LeyoLoginParam.Builder()
                .setLoginType(Integer.parseInt(loginType))
                .setUid(LeyoGameSDK.getInstance().getUid(ActivityUtils.getInstance().getCurrentActivity()))
                .build();
        LeyoGameSDK.getInstance().login(leyoLoginParam, new LeyoLoginCallback() {
            @Override
            public void onLoginSuccess(LeyoLoginResult leyoLoginResult) {
                // These values are copied into locals so the lambdas posted to the UI thread
                // capture values that are effectively final.
                String userId = leyoLoginResult.getUserId();
                int isBan = leyoLoginResult.getIsBan();
                long curTimes = leyoLoginResult.getCurTimes();

                // The ids are stored before the branch below, so startBind builds its request from
                // the ids of this login rather than an earlier one.
                m_deviceId = leyoLoginResult.getUid();
                m_thirdId = leyoLoginResult.getThirdId();

                LogUtils.log(String.format("leyo sdk login success, userId: %s, isBan: %s, curTime: %s",
                        userId, isBan, curTimes));

                if(is_start_bind) { // 开始绑定时，需要先登录平台，然后进行绑定操作，绑定请求成功后，再调用相应回调
                    startBind(loginType);
                    // The flag is cleared only after startBind returns. startBind only starts the
                    // asynchronous bindOn request, so the bind outcome arrives later through its
                    // own callback.
                    is_start_bind = false;
                } else { // 登录操作，回调登录成功
                    // appsFlyer统计上报登录事件
                    AppsFlyerManager.getInstance().trackLoginEvent();
                    // The listener is checked here and then looked up again inside the runnable,
                    // which runs later on the UI thread.
                    if(SdkManager.getInstance().getLoginListener() != null)
                        ActivityUtils.getInstance().getCurrentActivity()
                                .runOnUiThread(() -> SdkManager.getInstance().getLoginListener()
                                        .onSuccess(userId, "", curTimes, isBan));
                }
            }

            @Override
            public void onLoginFailed(int errCode, String errMsg) {
                LogUtils.log(String.format("leyo sdk login failed, errCode: %s, errMsg: %s",
                        errCode, errMsg));
                // When the login was started by bind, only the bind listener hears about the
                // failure, and the int code is turned into a String. Clearing the flag makes the
                // next login call behave as a plain login again.
                if(is_start_bind) { // 登录三方平台失败
                    LogUtils.log("leyo sdk bind failed from login, errCode: " + errCode + ", errMsg: " + errMsg);
                    if(SdkManager.getInstance().getBindListener() != null)
                        ActivityUtils.getInstance().getCurrentActivity()
                                .runOnUiThread(()->SdkManager.getInstance().getBindListener()
                                        .onFailed(String.valueOf(errCode), "login third platform failed: " + errMsg));
                    is_start_bind = false;
                } else {
                    // On a plain login failure the int error code is passed to the login listener
                    // unchanged.
                    if(SdkManager.getInstance().getLoginListener() != null)
                        ActivityUtils.getInstance().getCurrentActivity()
                                .runOnUiThread(() -> SdkManager.getInstance().getLoginListener()
                                        .onFailed(errCode, errMsg));
                }
            }
        });
    }

    @Override
    public void bind(String platform_type) {
        // 先登录对应第三方平台，登录成功后再进行绑定
        LogUtils.log("start bind third platform, now login this platform first, platform_type: " + platform_type);
        // The flag must be set before login, because the login callback reads it to pick the bind
        // branch. Example: bind("4") sets the flag, calls login("4"), and on success calls
        // startBind("4"), which binds with GOOGLE.
        is_start_bind = true;
        login(platform_type);
    }

    @Override
    public void bindQuery() {
        // The uid comes straight from the SDK for the current activity, not from m_deviceId, so
        // this query does not need a login made through this class.
        String uid = LeyoGameSDK.getInstance().getUid(ActivityUtils.getInstance().getCurrentActivity());
        LogUtils.log("start bind query, uid: " + uid);
        LeyoAccountBinding.getInstance().bindQuery(uid, new LeyoAccountBindingQueryCallback() {
            @Override
            public void onSuccess(LeyoBindingQueryBean param) {
                boolean isBind = param.isBind();
                String thirdId = param.getThirdId();
                // This uid hides the outer one, so the listener gets the uid returned in the query
                // response.
                String uid = param.getUid();
                int thirdType = param.getThirdType();

                LogUtils.log(String.format("leyo sdk bind query success, isBind: %s, thirdId: %s",
                        isBind, thirdId));
                if(SdkManager.getInstance().getBindQueryListener() != null){
                    ActivityUtils.getInstance().getCurrentActivity()
                            .runOnUiThread(()-> SdkManager.getInstance().getBindQueryListener()
                                    .onSuccess(isBind, uid, thirdId, thirdType));
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                LogUtils.log("leyo sdk bind query failed, errCode: " + errCode + ", errMsg: " + errMsg);
                if(SdkManager.getInstance().getBindQueryListener() != null)
                    ActivityUtils.getInstance().getCurrentActivity()
                            .runOnUiThread(()-> SdkManager.getInstance().getBindQueryListener()
                                    .onFailed(errCode, errMsg));
            }
        });
    }

    @Override
    public void bindChange() {
        // All three values come from the cached state of the last login and bind. If no bind has
        // run yet, the type is 0, and the ids are whatever the last login stored, or null if there
        // has been none.
        LeyoBindingAccountParam param = new LeyoBindingAccountParam.Builder()
                .setUid(m_deviceId)
                .setThirdId(m_thirdId)
                .setThirdType(current_bind_type)
                .build();
        LeyoAccountBinding.getInstance().bindChange(param, new LeyoAccountBindingCallback() {
            @Override
            public void onSuccess() {
                LogUtils.log("leyo sdk bind change success");
                if(SdkManager.getInstance().getBindChangedListener() != null){
                    ActivityUtils.getInstance().getCurrentActivity()
                            .runOnUiThread(() -> SdkManager.getInstance().getBindChangedListener()
                                    .onSuccess(m_thirdId, current_bind_type));
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                LogUtils.log("leyo sdk bind change failed, errCode: " + errCode + ", errMsg: " + errMsg);
                if(SdkManager.getInstance().getBindChangedListener() != null)
                    ActivityUtils.getInstance().getCurrentActivity()
                            .runOnUiThread(() -> SdkManager.getInstance().getBindChangedListener()
                                    .onFailed(errCode, errMsg));
            }
        });
    }

    /**
     * Called only from the login success callback while is_start_bind is true, so m_deviceId and
     * m_thirdId already hold that login's ids.
     */
    private void startBind(String bindType) {
        // 将登录类型转换为绑定时使用的第三方平台类型
        switch (bindType) {
            // Example: "2" becomes FACEBOOK and "4" becomes GOOGLE. Any other string matches no
            // case and leaves current_bind_type unchanged.
            case "2":
                current_bind_type = LeyoAccountBinding.Param.FACEBOOK;
                break;
            case "4":
                current_bind_type = LeyoAccountBinding.Param.GOOGLE;
                break;
        }

        LeyoBindingAccountParam param = new LeyoBindingAccountParam.Builder()
                .setUid(m_deviceId)     // 从leyo sdk中登录获取到的uid
                .setThirdId(m_thirdId)  // 三方平台登录后获取到的id
                .setThirdType(current_bind_type)   // 三方平台类型，用于区分第三方
                .build();
        // bindOn links the cached third-party id to the device uid. Its callback reports to the
        // same bind listener that bind-triggered login failures go to.
        LeyoAccountBinding.getInstance().bindOn(param, new LeyoAccountBindingCallback() {
            @Override
            public void onSuccess() {
                LogUtils.log("leyo sdk bind success, bindType: " + bindType);
                // The success listener gets the original login type string, such as "4", not the
                // mapped constant. The bind-change listener, by contrast, gets the int
                // current_bind_type.
                if(SdkManager.getInstance().getBindListener() != null)
                    ActivityUtils.getInstance().getCurrentActivity()
                            .runOnUiThread(()->SdkManager.getInstance().getBindListener()
                                    .onSuccess(m_thirdId, bindType));

            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                LogUtils.log("leyo sdk bind failed, errCode: " + errCode + ", errMsg: " + errMsg);
                if(SdkManager.getInstance().getBindListener() != null)
                    ActivityUtils.getInstance().getCurrentActivity()
                            .runOnUiThread(() -> SdkManager.getInstance().getBindListener()
                                    .onFailed(errCode, errMsg));
            }
        });
    }

    @Override
    public void uploadGameData(String dataStr, String uid, String ver) {
        // The uid parameter is the in-game role id and is sent as userId. The SDK uid is always
        // taken from m_deviceId.
        LogUtils.log(String.format("start upload game data, userId: %s, data: %s", uid, dataStr));

        LeyoBindingUploadDataParam param = new LeyoBindingUploadDataParam.Builder()
                .setUid(m_deviceId) // 从leyo sdk中登录获取到的uid
                .setUserId(uid)     // 用户游戏内的角色id
                .setGameData(dataStr) // 用户游戏内的存档数据
                .setVer(ver)         // 用户游戏内存档版本号
                .build();
        LeyoBindingData.getInstance().uploadData(param, new LeyoBindingDataCallback() {
            @Override
            public void onSuccess(LeyoBindingDataBean param) {
                // getLastTime is read again inside the runnable, from the same response bean that
                // was captured.
                LogUtils.log("leyo sdk upload game data success, uploadTime: " + param.getLastTime());
                // The data type comes from the server response and is forwarded with the upload
                // time.
                String dataType = param.getBindingDataType();
                if(SdkManager.getInstance().getGameDataUploadListener() != null)
                    ActivityUtils.getInstance().getCurrentActivity()
                            .runOnUiThread(() -> SdkManager.getInstance().getGameDataUploadListener()
                                    .onSuccess(param.getLastTime(), dataType));
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                LogUtils.log("leyo sdk upload game data failed, errCode: " + errCode + ", errMsg: " + errMsg);
                if(SdkManager.getInstance().getGameDataUploadListener() != null)
                    ActivityUtils.getInstance().getCurrentActivity()
                            .runOnUiThread(() -> SdkManager.getInstance().getGameDataUploadListener()
                                    .onFailed(errCode, errMsg));
            }
        });
    }

    @Override
    public void requestGameData(String uid, String thirdId, int type) {
        LogUtils.log("start request game data, userId: " + uid + ", thirdId: " + thirdId + ", type: " + type);
        // The uid argument is sent as userId, while setUid carries the cached m_deviceId, as in
        // uploadGameData. thirdId and type are passed through unchanged.
        LeyoBindingRequestDataParam param = new LeyoBindingRequestDataParam.Builder()
                .setUid(m_deviceId)
                .setUserId(uid)
                .setThirdId(thirdId)
                .setType(type)
                .build();
        LeyoBindingData.getInstance().requestData(param, new LeyoBindingDataCallback() {
            @Override
            public void onSuccess(LeyoBindingDataBean param) {
                // All response fields are read into locals before posting, so the UI-thread lambda
                // captures fixed values.
                long lastUploadTime = param.getLastTime();
                String version = param.getVer();
                String gameData = param.getGameData();
                // This local hides the int type parameter. The listener receives the String data
                // type from the response.
                String type = param.getBindingDataType();

                LogUtils.log(String.format("leyo sdk request game data success, data: %s, lastUploadTime: %s, version: %s",
                        gameData, lastUploadTime, version));
                if(SdkManager.getInstance().getGameDataRequestListener() != null)
                    ActivityUtils.getInstance().getCurrentActivity()
                            .runOnUiThread(() -> SdkManager.getInstance().getGameDataRequestListener()
                                    .onSuccess(gameData, lastUploadTime, version, type));
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                LogUtils.log("leyo sdk request game data failed, errCode: " + errCode + ", errMsg: " + errMsg);
                if(SdkManager.getInstance().getGameDataRequestListener() != null)
                    ActivityUtils.getInstance().getCurrentActivity()
                            .runOnUiThread(() -> SdkManager.getInstance().getGameDataRequestListener()
                                    .onFailed(errCode, errMsg));
            }
        });
    }

    @Override
    public void deleteGameData(String roleID) {
        LogUtils.log("start delete game data, userId: " + roleID);
        // roleID is sent as userId, paired with the cached device uid, so the deletion targets
        // that role under the current login.
        LeyoBindingDeleteDataParam param = new LeyoBindingDeleteDataParam.Builder()
                .setUid(m_deviceId)
                .setUserId(roleID)
                .build();
        // deleteData uses the same LeyoBindingDataCallback as upload and request. The success bean
        // is ignored here, and the listener gets no arguments.
        LeyoBindingData.getInstance().deleteData(param, new LeyoBindingDataCallback() {
            @Override
            public void onSuccess(LeyoBindingDataBean param) {
                LogUtils.log("leyo sdk delete game data success");
                if(SdkManager.getInstance().getGameDataDeleteListener() != null)
                    ActivityUtils.getInstance().getCurrentActivity()
                            .runOnUiThread(() -> SdkManager.getInstance().getGameDataDeleteListener()
                                    .onSuccess());
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                LogUtils.log("leyo sdk delete game data failed, errCode: " + errCode + ", errMsg: " + errMsg);
                if(SdkManager.getInstance().getGameDataDeleteListener() != null)
                    ActivityUtils.getInstance().getCurrentActivity()
                            .runOnUiThread(() -> SdkManager.getInstance().getGameDataDeleteListener()
                                    .onFailed(errCode, errMsg));
            }
        });
    }

    @Override
    public void requestGameDataVersion(String userId, String thirdId, int type) {
        LogUtils.log(String.format("start request game data version, userId: %s, thirdId: %s, type: %s",
                userId, thirdId, type));
        // Built from the same four fields as requestGameData, so a caller can check the stored
        // version before fetching the full save.
        LeyoGetGameDataVersionParam param = new LeyoGetGameDataVersionParam.Builder()
                .setUid(m_deviceId)
                .setUserId(userId)
                .setThirdId(thirdId)
                .setType(type)
                .build();
        LeyoBindingData.getInstance().getGameDataVersion(param, new LeyoGetGameDataVersionCallback() {
            @Override
            public void onSuccess(String ver) {
                LogUtils.log("leyo sdk request game data version success, ver: " + ver);
                if(SdkManager.getInstance().getGameDataRequestVersionListener() != null)
                    ActivityUtils.getInstance().getCurrentActivity()
                            .runOnUiThread(() -> SdkManager.getInstance().getGameDataRequestVersionListener()
                                    .onSuccess(ver));
            }

            // This callback's failure carries only a message and no error code, so the version
            // listener's onFailed receives just errMsg.
            @Override
            public void onFailed(String errMsg) {
                LogUtils.log("leyo sdk request game data version failed, errMsg: " + errMsg);
                if(SdkManager.getInstance().getGameDataRequestVersionListener() != null)
                    ActivityUtils.getInstance().getCurrentActivity()
                            .runOnUiThread(() -> SdkManager.getInstance().getGameDataRequestVersionListener()
                                    .onFailed(errMsg));
            }
        });
    }

    @Override
    public void setCreateRoleTimestamp(long timestamp) {

    }

    @Override
    public void redeemCodeSwitch() {
        LogUtils.log("start get redeemCode switch state");
        // The SDK returns the state as a number. Only the value 1 goes to onSuccess; any other
        // value, for example 0, goes to onFailed with no arguments. If no listener is registered,
        // the state is only logged.
        LeyoGameSDK.getInstance().redeemCodeSwitch(switchState -> {
            LogUtils.log("leyo sdk get redeemCode switch state success, state: " + switchState);
            // One null check covers both branches. Each branch posts its own runnable to the
            // current activity.
            if(SdkManager.getInstance().getRedeemCodeSwitchListener() != null) {
                if (switchState == 1) {
                    ActivityUtils.getInstance().getCurrentActivity()
                            .runOnUiThread(() -> SdkManager.getInstance().getRedeemCodeSwitchListener()
                                    .onSuccess());
                } else {
                    ActivityUtils.getInstance().getCurrentActivity()
                            .runOnUiThread(() -> SdkManager.getInstance().getRedeemCodeSwitchListener()
                                    .onFailed());
                }
            }
        });
    }

    @Override
    public void useRedeemCode(String redeemCode, String userId) {
        LogUtils.log(String.format("start use redeemCode, code: %s, userId: %s", redeemCode, userId));
        // Only the redeem code is passed to the SDK. userId appears just in the log line above.
        LeyoGameSDK.getInstance().useRedeemCode(redeemCode, new LeyoRedeemCodeCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtils.log("leyo sdk use redeemCode success, result: "+s);
                // The SDK's result string is passed to the listener unchanged.
                if(SdkManager.getInstance().getUseRedeemCodeListener() != null)
                    ActivityUtils.getInstance().getCurrentActivity()
                            .runOnUiThread(() -> SdkManager.getInstance().getUseRedeemCodeListener()
                                    .onSuccess(s));
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                LogUtils.log("leyo sdk use redeemCode failed, errMsg: "+errMsg+", errCode: "+errCode);
                if(SdkManager.getInstance().getUseRedeemCodeListener() != null)
                    ActivityUtils.getInstance().getCurrentActivity()
                            .runOnUiThread(() -> SdkManager.getInstance().getUseRedeemCodeListener()
                                    .onFailed(errCode, errMsg));
            }
        });
    }

    @Override // 创建用户属性
    public void setUserProperties(String properties, String type) {
        LogUtils.log(String.format("start calling set user properties, properties: %s, type: %s",
                properties, type));

        try {
            // properties must be a JSON object string, for example {"level":5}. A malformed string
            // makes the JSONObject constructor throw; the exception is caught and printed, so no
            // properties are set and no caller is notified.
            JSONObject jsonObject = new JSONObject(properties);
            // The type argument is passed unchanged to the analytics manager together with the
            // parsed object.
            ThinkingAnalyticManager.getInstance().setUserProperties(jsonObject, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override   // 创建公共属性
    public void setSuperProperties(String properties) {
        LogUtils.log(String.format("start calling set super properties, properties: %s", properties));
        // Unlike setUserProperties, the raw string is passed through without being parsed here, so
        // this method does no JSON validation of its own.
        ThinkingAnalyticManager.getInstance().setUserSuperProperties(properties);
    }
}
