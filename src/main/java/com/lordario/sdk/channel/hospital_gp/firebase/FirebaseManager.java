/*
 * Passes calls through to the LeyoFirebase wrapper. init starts it with the current activity.
 * trackAdsEvent sends ad revenue, which the reward ad manager supplies when an ad is watched to
 * the end. trackEvent forwards an event name with its parameters as an unparsed string.
 */
package com.lordario.sdk.channel.hospital_gp.firebase;

import com.lordario.sdk.framework.utils.ActivityUtils;
import com.lordario.sdk.framework.utils.LogUtils;
import com.vellalia.sdk.abroad.firebase.LeyoFirebase;

public class FirebaseManager {
    private static volatile FirebaseManager instance;

    private FirebaseManager() {

    }

    public static FirebaseManager getInstance() {
        if (null == instance) {
            synchronized (FirebaseManager.class) {
                if (null == instance) {
                    instance = new FirebaseManager();
                }
            }
        }

        return instance;
    }

    public void init() {
        LeyoFirebase.getInstance().initSDK(ActivityUtils.getInstance().getCurrentActivity());
    }

    public void trackAdsEvent(double value) {
        LogUtils.log("start calling firebase track ads event, revenue: " + value);

        LeyoFirebase.getInstance().adsRevenueEvent(ActivityUtils.getInstance().getCurrentActivity(), value);
    }

    public void trackEvent(String event, String eventValues) {
        LogUtils.log(String.format("start calling firebase track event, event: %s, param: %s", event, eventValues));

        LeyoFirebase.getInstance().logEvent(event, eventValues);
    }
}
