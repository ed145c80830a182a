/*
 * Tests what happens at app start before initSDK is called, and what initSDK does afterwards. App
 * start alone reads the hospital_gp channel config, builds its Factory, gives ThinkingData a
 * distinct id, and tracks the foreground flag through activity stops and starts. initSDK then
 * starts AppLovin and AppsFlyer with the configured dev key, or fails early when no app id is set.
 * setLogEnable decides whether LogUtils writes to the sdk_logger tag.
 */
package com.lordario.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.lordario.sdk.channel.hospital_gp.Factory;
import com.lordario.sdk.channel.hospital_gp.ads.MaxRewardAdsManager;
import com.lordario.sdk.channel.hospital_gp.thinkingAnalytic.ThinkingAnalyticManager;
import com.lordario.sdk.framework.SdkManager;
import com.lordario.sdk.framework.listener.ISdkInitializeListener;
import com.lordario.sdk.framework.utils.FactoryUtils;
import com.lordario.sdk.framework.utils.LogUtils;
import com.lordario.sdk.framework.utils.XmlUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import testsupport.SdkTestBase;

/** App start, initSDK and logging, as Unity and the app's manifest drive them. */
public class AppStartTest extends SdkTestBase {
    @Test
    public void appStartReadsConfigBuildsChannelFactoryStartsTaAndTracksForeground() {
        // These checks run before any initSDK call, so config loading, the factory and
        // ThinkingData must all come from app start.
        assertEquals("hospital_gp", XmlUtils.getValueForKey("channel_name"));
        assertTrue(FactoryUtils.getInstance().getFactoryBase() instanceof Factory);
        assertFalse(ThinkingAnalyticManager.getInstance().getDistinctId().isEmpty());

        unityActivity();
        // Stopping the activity clears isEnterForeground; starting and resuming it sets the flag
        // again.
        controller.pause().stop();
        assertFalse(MaxRewardAdsManager.getInstance().isEnterForeground);
        controller.start().resume();
        assertTrue(MaxRewardAdsManager.getInstance().isEnterForeground);
    }

    @Test
    public void initSdkSucceedsThenStartsMaxAndAppsFlyer() throws Exception {
        initSdk(false);
        await(() -> AppLovinSdk.getInstance(activity).isInitialized());
        await(() -> AppsFlyerLib.getInstance().getStartedDevKey() != null);
        assertEquals(XmlUtils.getValueForKey("af_dev_key"), AppsFlyerLib.getInstance().getStartedDevKey());
    }

    @Test
    public void initSdkWithoutAppIdFails() throws Exception {
        // An empty leyo_app_id makes initSDK fail with this exact message, and AppLovin is never
        // initialized.
        XmlUtils.configsData.put("leyo_app_id", "");
        // A one-element array lets the anonymous listener write its result where the test can read
        // it.
        String[] failure = new String[1];
        SdkManager.getInstance().initSDK(unityActivity(), false, new ISdkInitializeListener() {
            @Override
            public void onSuccess() {
                failure[0] = "success";
            }

            @Override
            public void onFailed(String code) {
                failure[0] = code;
            }
        });
        await(() -> failure[0] != null);
        assertEquals("leyo appId is empty", failure[0]);
        assertFalse(AppLovinSdk.getInstance(activity).isInitialized());
    }

    @Test
    public void setLogEnableSwitchesLogOutput() {
        SdkManager.getInstance().setLogEnable(true);
        LogUtils.log("shown");
        SdkManager.getInstance().setLogEnable(false);
        LogUtils.log("hidden");
        // Only the line logged while enabled is written, and it is written at debug level.
        assertEquals(1, ShadowLog.getLogsForTag("sdk_logger").size());
        assertEquals("shown", ShadowLog.getLogsForTag("sdk_logger").get(0).msg);
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("sdk_logger").get(0).type);
    }
}
