package com.vellalia.sdk.abroad.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vellalia.sdk.abroad.util.Logger2;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Firebase Analytics events; JSON parameters become the event's Bundle.
 */
public class LeyoFirebase {
    private static LeyoFirebase instance;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static LeyoFirebase getInstance() {
        if (instance == null) {
            synchronized (LeyoFirebase.class) {
                if (instance == null) {
                    instance = new LeyoFirebase();
                }
            }
        }
        return instance;
    }

    public void initSDK(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Scalar values of the JSON object go into the Bundle; nested objects and arrays as text.
     * Invalid JSON sends the event without parameters. Events before initSDK are dropped.
     */
    public void logEvent(String eventName, String jsonParam) {
        Bundle params = new Bundle();
        try {
            JSONObject json = new JSONObject(jsonParam);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof Integer || value instanceof Long) {
                    params.putLong(key, ((Number) value).longValue());
                } else if (value instanceof Number) {
                    params.putDouble(key, ((Number) value).doubleValue());
                } else if (value instanceof Boolean) {
                    params.putBoolean(key, (Boolean) value);
                } else {
                    params.putString(key, String.valueOf(value));
                }
            }
        } catch (Exception e) {
            Logger2.error("LeyoFirebase event params are not a JSON object: " + jsonParam);
        }
        logEvent(eventName, params);
    }

    /**
     * Ad revenue in USD, as Firebase's ad_impression event; starts Firebase with the given context
     * when initSDK has not run yet.
     */
    public void adsRevenueEvent(Context context, double value) {
        if (mFirebaseAnalytics == null) {
            initSDK(context);
        }
        Bundle params = new Bundle();
        params.putDouble("value", value);
        params.putString("currency", "USD");
        logEvent("ad_impression", params);
    }

    void logEvent(String eventName, Bundle params) {
        if (mFirebaseAnalytics == null) {
            Logger2.error("LeyoFirebase not initialized, event dropped: " + eventName);
            return;
        }
        mFirebaseAnalytics.logEvent(eventName, params);
    }
}
