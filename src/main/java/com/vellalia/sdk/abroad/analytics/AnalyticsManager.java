package com.vellalia.sdk.abroad.analytics;

import com.vellalia.sdk.abroad.appsflyer.LeyoAppsFlyer;
import com.vellalia.sdk.abroad.core.CoreManager;
import com.vellalia.sdk.abroad.firebase.LeyoFirebase;

/**
 * The game SDK's own events, each sent to Firebase and to AppsFlyer.
 */
public class AnalyticsManager {
    private static AnalyticsManager instance;

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    /**
     * eventParam is a JSON object string.
     */
    public void event(String eventName, String eventParam) {
        LeyoFirebase.getInstance().logEvent(eventName, eventParam);
        LeyoAppsFlyer.getInstance().logEvent(CoreManager.getInstance().getContext(), eventName, eventParam);
    }

    /**
     * A purchase of amount US dollars.
     */
    public void purchaseEvent(double amount) {
        revenueEvent("purchase", "af_purchase", amount);
    }

    /**
     * Revenue of a rewarded ad, in US dollars.
     */
    public void rewardEvent(double amount) {
        revenueEvent("ad_reward", "af_ad_reward", amount);
    }

    private void revenueEvent(String firebaseEvent, String appsFlyerEvent, double amount) {
        LeyoFirebase.getInstance().logEvent(firebaseEvent, "{\"value\":" + amount + ",\"currency\":\"USD\"}");
        LeyoAppsFlyer.getInstance().logEvent(CoreManager.getInstance().getContext(), appsFlyerEvent,
                "{\"af_revenue\":" + amount + ",\"af_currency\":\"USD\"}");
    }
}
