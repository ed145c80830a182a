/*
 * Stand-in for Firebase Analytics (analytics service, nothing is uploaded here): keeps the events
 * it is given, each a Bundle of its parameters with its name under EVENT_NAME.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    public static final String EVENT_NAME = "_eventName";
    private static FirebaseAnalytics instance;

    private final List<Bundle> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle event = params == null ? new Bundle() : new Bundle(params);
        event.putString(EVENT_NAME, name);
        loggedEvents.add(event);
    }

    /** The events logged so far. */
    public List<Bundle> getLoggedEvents() {
        return loggedEvents;
    }
}
