/*
 * Stand-in for the ThinkingAnalytics SDK. It keeps, in order, what the real client would upload
 * to the config's server: each event with its distinct id and its properties merged over the
 * super properties ({"#type":"track","#event_name",...,"#distinct_id",...,"properties":{...}}),
 * and each user-property operation with its kind ("#type":"user_add" / "user_set" /
 * "user_setOnce"). Nothing is sent.
 */
package cn.thinkingdata.android;

import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    public enum AutoTrackEventType {
        APP_START, APP_END, APP_INSTALL, APP_CRASH
    }

    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();

    private final TDConfig config;
    private final String deviceId;
    private final List<JSONObject> records = new ArrayList<>();
    private final List<AutoTrackEventType> autoTrackEvents = new ArrayList<>();
    private JSONObject superProperties = new JSONObject();
    private String distinctId;
    private int thirdPartySharing;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        String androidId = Settings.Secure.getString(config.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId;
        distinctId = UUID.randomUUID().toString();
    }

    /** One instance per app id. */
    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK instance = INSTANCES.get(config.appId);
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(config);
            INSTANCES.put(config.appId, instance);
        }
        return instance;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void identify(String identity) {
        if (!TextUtils.isEmpty(identity)) {
            distinctId = identity;
        }
    }

    public String getDistinctId() {
        return distinctId;
    }

    /**
     * Only stores the types; no automatic events such as app start or app end ever reach records,
     * while the real SDK tracks these itself.
     */
    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        autoTrackEvents.addAll(eventTypes);
    }

    /**
     * Only ORs the flags into a field; the real SDK begins sharing data with the named third-party
     * services.
     */
    public void enableThirdPartySharing(int types) {
        thirdPartySharing |= types;
    }

    public void setSuperProperties(JSONObject properties) {
        superProperties = merge(superProperties, properties);
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject record = record("track", merge(superProperties, properties));
        put(record, "#event_name", eventName);
        records.add(record);
    }

    public void user_add(JSONObject properties) {
        records.add(record("user_add", properties));
    }

    public void user_set(JSONObject properties) {
        records.add(record("user_set", properties));
    }

    public void user_setOnce(JSONObject properties) {
        records.add(record("user_setOnce", properties));
    }

    /** What would have been uploaded so far, oldest first. */
    public List<JSONObject> getRecords() {
        return records;
    }

    private JSONObject record(String type, JSONObject properties) {
        JSONObject record = new JSONObject();
        put(record, "#type", type);
        put(record, "#distinct_id", distinctId);
        put(record, "#time", System.currentTimeMillis());
        put(record, "properties", merge(new JSONObject(), properties));
        return record;
    }

    private static JSONObject merge(JSONObject base, JSONObject overrides) {
        JSONObject merged = new JSONObject();
        for (JSONObject source : new JSONObject[]{base, overrides}) {
            if (source == null) {
                continue;
            }
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                put(merged, key, source.opt(key));
            }
        }
        return merged;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
