/*
 * Tests SdkManager.track, which routes a "prefix,event" name to one or more analytics SDKs. The
 * prefix ta goes to ThinkingData, facebook to the app events logger, firebase to Firebase, af to
 * AppsFlyer, and ly to both AppsFlyer and Firebase. A name without a prefix, or with an unknown
 * prefix, is logged nowhere. Other tests cover user property operations, keeping ThinkingData off
 * when it is disabled or unconfigured, and the AppsFlyer customer id and revenue events that
 * follow a guest login. The helpers read the most recent entry each SDK has recorded.
 */
package com.lordario.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;


import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lordario.sdk.channel.hospital_gp.thinkingAnalytic.ThinkingAnalyticManager;
import com.lordario.sdk.framework.SdkManager;
import com.lordario.sdk.framework.utils.FactoryUtils;
import com.lordario.sdk.framework.utils.XmlUtils;
import com.vellalia.sdk.abroad.LeyoGameSDK;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.SdkTestBase;

/** Event tracking and user properties reaching every analytics stand-in. */
public class AnalyticsTest extends SdkTestBase {
    /**
     * Looks up the ThinkingAnalyticsSDK for the configured app id and server URL and returns its
     * list of recorded events.
     */
    private static List<JSONObject> taRecords() {
        Application app = RuntimeEnvironment.getApplication();
        TDConfig config = TDConfig.getInstance(app, XmlUtils.getValueForKey("ta_app_id"), XmlUtils.getValueForKey("ta_server_url"));
        return ThinkingAnalyticsSDK.sharedInstance(config).getRecords();
    }

    /**
     * Throws if nothing has been recorded yet, since get(-1) is out of range.
     */
    private static JSONObject lastTaRecord() {
        List<JSONObject> records = taRecords();
        return records.get(records.size() - 1);
    }

    private static Map.Entry<String, Map<String, Object>> lastAppsFlyerEvent() {
        List<Map.Entry<String, Map<String, Object>>> events = AppsFlyerLib.getInstance().getLoggedEvents();
        return events.get(events.size() - 1);
    }

    private List<Bundle> firebaseEvents() {
        return FirebaseAnalytics.getInstance(activity).getLoggedEvents();
    }

    @Test
    public void trackRoutesByChannelPrefix() throws Exception {
        initSdk(false);
        SdkManager sdk = SdkManager.getInstance();
        // Set before tracking, so the ThinkingData record below carries server "eu-1" next to the
        // event's own "level".
        sdk.setSuperProperties("{\"server\":\"eu-1\"}");
        sdk.track("ta,level_up", "{\"level\":3}");
        JSONObject ta = lastTaRecord();
        assertEquals("track", ta.getString("#type"));
        assertEquals("level_up", ta.getString("#event_name"));
        // Events are recorded under the distinct id that ThinkingAnalyticManager holds.
        assertEquals(ThinkingAnalyticManager.getInstance().getDistinctId(), ta.getString("#distinct_id"));
        assertEquals(3, ta.getJSONObject("properties").getInt("level"));
        assertEquals("eu-1", ta.getJSONObject("properties").getString("server"));

        // The Facebook bundle keeps the flat values "step" and "name" but drops the nested object
        // "extra".
        sdk.track("facebook,tutorial_done", "{\"step\":2,\"name\":\"intro\",\"extra\":{\"a\":1}}");
        Bundle facebook = AppEventsLogger.getLoggedEvents().get(AppEventsLogger.getLoggedEvents().size() - 1);
        assertEquals("tutorial_done", facebook.getString(AppEventsLogger.EVENT_NAME));
        assertEquals(2, facebook.getInt("step"));
        assertEquals("intro", facebook.getString("name"));
        assertTrue(!facebook.containsKey("extra"));

        sdk.track("firebase,shop_open", "{\"tab\":\"gems\"}");
        Bundle firebase = firebaseEvents().get(firebaseEvents().size() - 1);
        assertEquals("shop_open", firebase.getString(FirebaseAnalytics.EVENT_NAME));
        assertEquals("gems", firebase.getString("tab"));

        // The af prefix passes af_level through as the int 4.
        sdk.track("af,af_level_achieved", "{\"af_level\":4}");
        assertEquals("af_level_achieved", lastAppsFlyerEvent().getKey());
        assertEquals(4, lastAppsFlyerEvent().getValue().get("af_level"));

        // The ly prefix reaches both AppsFlyer, where the event name is checked, and Firebase,
        // where the "boss" value is checked.
        sdk.track("ly,boss_killed", "{\"boss\":\"dragon\"}");
        assertEquals("boss_killed", lastAppsFlyerEvent().getKey());
        assertEquals("dragon", firebaseEvents().get(firebaseEvents().size() - 1).getString("boss"));

        // Counts taken before the two calls below; if the counts are unchanged afterwards, the
        // unprefixed and unknown-prefix names were logged nowhere.
        int taCount = taRecords().size();
        int firebaseCount = firebaseEvents().size();
        int appsFlyerCount = AppsFlyerLib.getInstance().getLoggedEvents().size();
        sdk.track("level_up", "{\"level\":4}");
        sdk.track("unknown,level_up", "{\"level\":4}");
        assertEquals(taCount, taRecords().size());
        assertEquals(firebaseCount, firebaseEvents().size());
        assertEquals(appsFlyerCount, AppsFlyerLib.getInstance().getLoggedEvents().size());
    }

    @Test
    public void setUserPropertiesRunsTheNamedOperation() throws Exception {
        initSdk(false);
        int before = taRecords().size();
        // Each operation name becomes the record type with a "user_" prefix, for example "add"
        // becomes "user_add", with coins 10 in the properties.
        for (String type : new String[]{"add", "set", "setOnce"}) {
            SdkManager.getInstance().setUserProperties("{\"coins\":10}", type);
            assertEquals("user_" + type, lastTaRecord().getString("#type"));
            assertEquals(10, lastTaRecord().getJSONObject("properties").getInt("coins"));
        }
        // Neither an unsupported operation nor text that is not JSON adds a record, so only the
        // three operations above count.
        SdkManager.getInstance().setUserProperties("{\"coins\":10}", "unset");
        SdkManager.getInstance().setUserProperties("not json", "set");
        assertEquals(before + 3, taRecords().size());
    }

    /**
     * For each setting that switches ThinkingData off, the test clears the manager, applies the
     * setting, re-runs initTA and then restores the setting. After that, a ta event must leave the
     * distinct id empty and add no record.
     */
    @Test
    public void taStaysOffWhenDisabledOrUnconfigured() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int before = taRecords().size();
        String[][] settings = {{"ta_usable", "0"}, {"ta_app_id", ""}, {"ta_server_url", ""}};
        for (String[] setting : settings) {
            // Clearing the private static instance by reflection makes the next getInstance build
            // a fresh manager under the changed setting.
            Field instance = ThinkingAnalyticManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // put returns the earlier value, which is written back right after initTA so the next
            // loop starts from the original config.
            String saved = XmlUtils.configsData.put(setting[0], setting[1]);
            FactoryUtils.getInstance().getFactoryBase().getSdk().initTA(app);
            XmlUtils.configsData.put(setting[0], saved);
            SdkManager.getInstance().track("ta,level_up", "{\"level\":3}");
            assertEquals("", ThinkingAnalyticManager.getInstance().getDistinctId());
        }
        assertEquals(before, taRecords().size());
    }

    @Test
    public void appsFlyerGetsDistinctIdLoginAndFacadeRevenueEvents() throws Exception {
        startServer();
        initAndGuestLogin();
        // After a guest login, AppsFlyer's customer user id matches the ThinkingData distinct id,
        // and its latest event is af_login.
        assertEquals(ThinkingAnalyticManager.getInstance().getDistinctId(), AppsFlyerLib.getInstance().getCustomerUserId());
        assertEquals("af_login", lastAppsFlyerEvent().getKey());

        // A 4.99 purchase logs af_purchase with af_revenue 4.99 and also a Firebase "purchase"
        // event.
        LeyoGameSDK.getInstance().purchaseEvent(4.99);
        assertEquals("af_purchase", lastAppsFlyerEvent().getKey());
        assertEquals(4.99, lastAppsFlyerEvent().getValue().get("af_revenue"));
        assertEquals("purchase", firebaseEvents().get(firebaseEvents().size() - 1).getString(FirebaseAnalytics.EVENT_NAME));

        // A 0.02 ad reward logs af_ad_reward, and the latest Firebase event carries 0.02 as its
        // value.
        LeyoGameSDK.getInstance().rewardEvent(0.02);
        assertEquals("af_ad_reward", lastAppsFlyerEvent().getKey());
        assertEquals(0.02, firebaseEvents().get(firebaseEvents().size() - 1).getDouble("value"), 1e-9);
    }
}
