/*
 * Wraps one ThinkingAnalyticsSDK instance in a lazily created, process-wide singleton. init reads
 * the enable flag, app id, server URL and debug flag through XmlUtils, builds a TDConfig and keeps
 * the shared SDK object in ta_instance. The other methods parse or pass on their arguments and
 * forward them to that object. init must succeed first. Until then getDistinctId returns an empty
 * string and the other methods log and drop the call.
 */
package com.lordario.sdk.channel.hospital_gp.thinkingAnalytic;

import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.lordario.sdk.framework.utils.ConstantUtils;
import com.lordario.sdk.framework.utils.LogUtils;
import com.lordario.sdk.framework.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticManager {

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built object.
     */
    private volatile static ThinkingAnalyticManager instance;

    /**
     * Stays null until init gets past every check. It stays null when analytics is disabled, when
     * the app id or server URL is empty, or when sharedInstance returns null. Every public method
     * tests it first.
     */
    ThinkingAnalyticsSDK ta_instance;

    private ThinkingAnalyticManager() {

    }

    /**
     * Double-checked locking. The unlocked check skips the lock once the instance exists. The
     * second check inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static ThinkingAnalyticManager getInstance() {
        if (instance == null) {
            synchronized (ThinkingAnalyticManager.class) {
                if (instance == null) {
                    instance = new ThinkingAnalyticManager();
                }
            }
        }
        return instance;
    }

    public void init(Context ctx) {
        // Only the exact value "0" turns analytics off. Any other value, including an empty one,
        // goes on to the id and URL checks.
        String taUsable = XmlUtils.getValueForKey(ConstantUtils.SDK_CFG_TA_USABLE);
        if ( taUsable.equals("0") ){
            return;
        }

        String taAppId = XmlUtils.getValueForKey(ConstantUtils.SDK_CFG_TA_APP_ID);
        String taServerUrl = XmlUtils.getValueForKey(ConstantUtils.SDK_CFG_TA_SERVER_URL);

        // The app id and server URL are both required. If either is empty, init logs which one and
        // returns, leaving ta_instance null.
        if (TextUtils.isEmpty( taAppId )) {
            LogUtils.log("the ta_app_id is not configured in the sdk_cfg.xml file");
            return ;
        }

        if (TextUtils.isEmpty( taServerUrl )) {
            LogUtils.log("the ta_server_url is not configured in the sdk_cfg.xml file");
            return ;
        }

        String taIsDebugMode = XmlUtils.getValueForKey(ConstantUtils.SDK_CFG_TA_IS_DEBUG_MODE);
        TDConfig config = TDConfig.getInstance(ctx,taAppId,taServerUrl);
        // Only the exact value "1" turns on DEBUG mode. Anything else keeps the default mode that
        // TDConfig starts with.
        if (taIsDebugMode.equals("1")) {
            config.setMode(TDConfig.ModeEnum.DEBUG);
        }
        LogUtils.log(String.format("start calling thinkingAnalytic initialize, " +
                "appId: %s, serverUrl: %s, isDebugMode: %s", taAppId, taServerUrl, taIsDebugMode));
        ta_instance = ThinkingAnalyticsSDK.sharedInstance( config );
        if (ta_instance != null) {
            // Uses the SDK's device id as the identity for events from this install.
            ta_instance.identify(ta_instance.getDeviceId());
            // These four event types are recorded automatically, so the game does not have to call
            // trackEvent for install, start, end or crash.
            List<ThinkingAnalyticsSDK.AutoTrackEventType> autoEventTypeList = new ArrayList<>();
            autoEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
            autoEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
            autoEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
            autoEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
            ta_instance.enableAutoTrack(autoEventTypeList);
            ta_instance.enableThirdPartySharing(1);
        }
    }

    /**
     * Returns "" rather than null before init, so callers always get a string.
     */
    public String getDistinctId() {
        if (ta_instance == null) {
            return "";
        }
        return ta_instance.getDistinctId();
    }

    /**
     * The JSON is parsed before ta_instance is checked. Malformed or null jsonParam throws, the
     * broad catch prints the stack trace, and the event is dropped.
     */
    public void trackEvent(String eventName, String jsonParam) {
        LogUtils.log(String.format("start calling thinkingAnalytic track event, eventName: %s, jsonParam: %s", eventName, jsonParam));
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            if (ta_instance != null) {
                ta_instance.track(eventName, jsonObject);
            } else {
                LogUtils.log("ta instance not initialized");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setType picks the operation: "add", "set" or "setOnce". Any other string falls into default
     * and does nothing. A null setType makes the String switch throw NullPointerException.
     */
    public void setUserProperties(JSONObject properties, String setType) {
        if (ta_instance == null) {
            LogUtils.log("ta instance not initialized");
            return;
        }
        switch (setType) {
            case "add":
                ta_instance.user_add(properties);
                break;
            case "set":
                ta_instance.user_set(properties);
                break;
            case "setOnce":
                ta_instance.user_setOnce(properties);
                break;
            default:
                break;
        }
    }

    /**
     * Invalid JSON is caught, printed and ignored, so the existing super properties stay as they
     * were.
     */
    public void setUserSuperProperties(String json) {
        if (ta_instance == null) {
            LogUtils.log("ta instance not initialized");
            return;
        }
        try {
            JSONObject superProperty = new JSONObject(json);
            ta_instance.setSuperProperties(superProperty);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }


}
