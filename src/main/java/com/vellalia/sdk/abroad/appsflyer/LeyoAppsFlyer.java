/*
 * Starts AppsFlyer with a dev key and sends events to it: JSON value strings are unpacked into a
 * map before the map overload hands them to AppsFlyerLib. initSDK stores the application context
 * that loginEvent and context-less logEvent calls fall back to, so those need initSDK to have run
 * first.
 */
package com.vellalia.sdk.abroad.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.vellalia.sdk.abroad.appsflyer.callback.LeyoAppsFlyerInitCallback;
import com.vellalia.sdk.abroad.util.Logger2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * AppsFlyer attribution: start, the login event and custom events whose values come as JSON.
 */
public class LeyoAppsFlyer {
    private static LeyoAppsFlyer instance;
    private Context mContext;

    public static LeyoAppsFlyer getInstance() {
        if (instance == null) {
            synchronized (LeyoAppsFlyer.class) {
                if (instance == null) {
                    instance = new LeyoAppsFlyer();
                }
            }
        }
        return instance;
    }

    public void initSDK(Context context, String devKey, LeyoAppsFlyerInitCallback callback) {
        // The application context is kept rather than the caller's, so holding it in the singleton
        // does not keep an activity alive.
        mContext = context.getApplicationContext();
        AppsFlyerLib.getInstance().start(mContext, devKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) callback.onError(errCode, errMsg);
            }
        });
    }

    public void loginEvent() {
        logEvent(mContext, "af_login", new HashMap<>());
    }

    /**
     * eventValues is a JSON object; its top-level values become the event values. Invalid JSON
     * sends the event without values.
     */
    public void logEvent(Context context, String eventName, String eventValues) {
        Map<String, Object> values = new HashMap<>();
        try {
            // Only top-level keys are copied; a nested object or array goes into the map as the
            // org.json value itself, not as a map.
            JSONObject json = new JSONObject(eventValues);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, json.get(key));
            }
        } catch (Exception e) {
            Logger2.error("LeyoAppsFlyer event values are not a JSON object: " + eventValues);
        }
        logEvent(context, eventName, values);
    }

    void logEvent(Context context, String eventName, Map<String, Object> values) {
        // A null context falls back to the one stored by initSDK; before initSDK both are null.
        AppsFlyerLib.getInstance().logEvent(context != null ? context : mContext, eventName, values);
    }
}
