/*
 * Starts AppsFlyer through the LeyoAppsFlyer wrapper and passes login and custom events to it.
 * init reads the dev key from sdk_cfg.xml. It also sets AppsFlyer's customer user ID from the
 * ThinkingAnalytics distinct ID before the SDK starts, so the two IDs match only if that distinct
 * ID already exists when init runs.
 */
package com.lordario.sdk.channel.hospital_gp.appsFlyer;

import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.lordario.sdk.channel.hospital_gp.thinkingAnalytic.ThinkingAnalyticManager;
import com.lordario.sdk.framework.utils.ActivityUtils;
import com.lordario.sdk.framework.utils.ConstantUtils;
import com.lordario.sdk.framework.utils.LogUtils;
import com.lordario.sdk.framework.utils.XmlUtils;
import com.vellalia.sdk.abroad.appsflyer.LeyoAppsFlyer;
import com.vellalia.sdk.abroad.appsflyer.callback.LeyoAppsFlyerInitCallback;

public class AppsFlyerManager {
    private static volatile AppsFlyerManager instance;

    private AppsFlyerManager() {

    }

    public static AppsFlyerManager getInstance() {
        if (null == instance) {
            synchronized (AppsFlyerManager.class) {
                if (null == instance) {
                    instance = new AppsFlyerManager();
                }
            }
        }

        return instance;
    }

    public void init() {
        String afDevKey = XmlUtils.getValueForKey(ConstantUtils.SDK_CFG_AF_DEV_KEY);
        // Without a dev key the SDK is never started. The track methods below still forward their
        // calls, since they do not check this.
        if (TextUtils.isEmpty(afDevKey)) {
            LogUtils.log("the af_dev_key is not configured in the sdk_cfg.xml file");
            return;
        }

        String ta_distinct_id = ThinkingAnalyticManager.getInstance().getDistinctId();
        if (!TextUtils.isEmpty(ta_distinct_id)) {
            // If the ID is empty, only a log line is written and initialization goes on without a
            // customer user ID.
            AppsFlyerLib.getInstance().setCustomerUserId(ta_distinct_id);
        } else {
            LogUtils.log("the ta_distinct_id is empty, please check the ta_distinct_id");
        }

        LeyoAppsFlyer.getInstance().initSDK(ActivityUtils.getInstance().getCurrentActivity(), afDevKey, new LeyoAppsFlyerInitCallback() {
            @Override
            public void onSuccess() {
                LogUtils.log("leyo sdk appsFlyer initialize success");
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // Failure is only logged; nothing retries initialization.
                LogUtils.log(String.format("leyo sdk appsFlyer initialize failed, errCode: %s, errMsg: %s", errCode, errMsg));
            }
        });
    }

    public void trackLoginEvent() {
        LogUtils.log("start calling af track login event");

        LeyoAppsFlyer.getInstance().loginEvent();
    }

    public void trackEvent(String event, String eventValues) {
        LogUtils.log(String.format("start calling af track event, event: %s, param: %s", event, eventValues));

        // eventValues is handed on as an unparsed string, together with the current activity.
        LeyoAppsFlyer.getInstance().logEvent(ActivityUtils.getInstance().getCurrentActivity(), event, eventValues);
    }
}
