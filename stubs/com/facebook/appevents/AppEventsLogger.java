/*
 * Stand-in for the Facebook SDK's AppEventsLogger. It keeps the events it is given, in order,
 * instead of sending them: each a Bundle of the event's parameters with its name under
 * EVENT_NAME (a purchase: fb_mobile_purchase with _valueToSum and fb_currency).
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final String EVENT_NAME = "_eventName";
    private static final List<Bundle> LOGGED_EVENTS = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /** The events logged so far. */
    public static List<Bundle> getLoggedEvents() {
        return LOGGED_EVENTS;
    }

    public void logEvent(String eventName, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString(EVENT_NAME, eventName);
        LOGGED_EVENTS.add(event);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putDouble("_valueToSum", purchaseAmount.doubleValue());
        parameters.putString("fb_currency", currency.getCurrencyCode());
        logEvent("fb_mobile_purchase", parameters);
    }
}
