/*
 * Sends purchase and custom events to Facebook App Events through one AppEventsLogger, created
 * from the current activity on the first getInstance call. Purchase amounts arrive in micros and
 * are converted to a decimal amount. Custom parameters arrive as a JSON string and are copied into
 * a Bundle. In both paths an exception is printed and the event is dropped instead of reaching the
 * caller.
 */
package com.lordario.sdk.channel.hospital_gp.facebook;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.lordario.sdk.framework.utils.ActivityUtils;
import com.lordario.sdk.framework.utils.LogUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;

import org.json.JSONObject;

public class FacebookManager {
    private AppEventsLogger eventsLogger;
    private static volatile FacebookManager instance;

    private FacebookManager() {
        // The logger stays bound to whichever activity was current at first access, for the
        // singleton's lifetime.
        if (eventsLogger == null) {
            eventsLogger = AppEventsLogger.newLogger(ActivityUtils.getInstance().getCurrentActivity());
        }
    }

    public static FacebookManager getInstance() {
        if (null == instance) {
            synchronized (FacebookManager.class) {
                if (null == instance) {
                    instance = new FacebookManager();
                }
            }
        }

        return instance;
    }

    public void trackPurchaseEvent(long purchaseAmount, String purchaseCurrency) {
        LogUtils.log(String.format("start calling facebook purchase event, amount: %s, currencyCode: %s", purchaseAmount, purchaseCurrency));

        // An empty currency, or a zero or negative amount, drops the event silently after the log
        // line.
        if (TextUtils.isEmpty(purchaseCurrency)) {
            return;
        }

        if (purchaseAmount <= 0) {
            return;
        }

        // For example, 1990000 micros becomes 1.99. An unknown currency code makes
        // Currency.getInstance throw, and the catch below drops the event.
        try {
            // amount is given in micros
            eventsLogger.logPurchase(BigDecimal.valueOf(purchaseAmount / 1000.00 / 1000.00), Currency.getInstance(purchaseCurrency));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackEvent(String event, String eventValues) {
        LogUtils.log(String.format("start calling facebook track event, eventName: %s, jsonParam: %s", event, eventValues));

        try {
            Bundle params = new Bundle();

            // Text that is not a valid JSON object throws here, so no event is logged.
            JSONObject jsonEventValues = new JSONObject(eventValues);

            Iterator<String> keys = jsonEventValues.keys();
            String key;
            Object value;
            while (keys.hasNext()) {
                key = keys.next();
                value = jsonEventValues.get(key);

                // Only flat primitive values are copied. Nested objects, arrays and JSON null are
                // skipped, and the event is still logged without those keys.
                if (value instanceof String) {
                    params.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    params.putInt(key, (int) value);
                } else if (value instanceof Double) {
                    params.putDouble(key, (double) value);
                } else if (value instanceof Float) {
                    params.putFloat(key, (float) value);
                } else if (value instanceof Long) {
                    params.putLong(key, (long) value);
                } else if (value instanceof Boolean) {
                    params.putBoolean(key, (boolean) value);
                }
            }

            eventsLogger.logEvent(event, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
