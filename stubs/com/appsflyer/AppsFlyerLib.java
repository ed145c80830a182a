/*
 * Stand-in for the AppsFlyer SDK (attribution service, nothing is uploaded here). It keeps the
 * customer user id, whether it was started and with which dev key, and every logged event.
 */
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;

    private final List<Map.Entry<String, Map<String, Object>>> loggedEvents = new ArrayList<>();
    private String customerUserId;
    private String devKey;

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    /** The dev key of a successful start, or null. */
    public String getStartedDevKey() {
        return devKey;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(devKey)) {
                if (listener != null) listener.onError(41, "No dev key");
                return;
            }
            this.devKey = devKey;
            if (listener != null) listener.onSuccess();
        });
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        loggedEvents.add(new AbstractMap.SimpleEntry<>(eventName, new HashMap<>(eventValues)));
    }

    /** The events logged so far: name and values. */
    public List<Map.Entry<String, Map<String, Object>>> getLoggedEvents() {
        return loggedEvents;
    }
}
