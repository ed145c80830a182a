/*
 * Tests rewarded ads through SdkManager and MaxRewardAdsManager, with MaxRewardedAd hooks that
 * force clicks or load failures, and checks that UMP consent is gathered before MAX starts. Events
 * turns every listener call into a string in arrival order, so one toString comparison checks both
 * which callbacks came and their order. await polls a condition until it holds, and idleFor
 * advances the clock in seconds.
 */
package com.lordario.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lordario.sdk.channel.hospital_gp.ads.MaxRewardAdsManager;
import com.lordario.sdk.framework.SdkManager;
import com.lordario.sdk.framework.listener.IMaxRewardAdsListener;
import com.lordario.sdk.framework.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import testsupport.SdkTestBase;

/** Rewarded ads on the AppLovin MAX stand-in, and ad consent on the UMP stand-in. */
public class AdsTest extends SdkTestBase {
    /**
     * Listener calls are recorded as strings in arrival order, which is what the list comparisons
     * check.
     */
    static class Events implements IMaxRewardAdsListener {
        final List<String> events = new ArrayList<>();

        public void onAdLoaded() {
            events.add("loaded");
        }

        public void onAdFailed(String adUnitId, String errorMessage) {
            events.add("failed " + adUnitId + " " + errorMessage);
        }

        public void onAdStartDisplayed(String adUnitId) {
            events.add("started " + adUnitId);
        }

        public void onAdClicked(String adUnitId) {
            events.add("clicked " + adUnitId);
        }

        public void onAdComplete(String adUnitId) {
            events.add("complete " + adUnitId);
        }
    }

    /**
     * Reads the readiness of the ad object registered under that unit id, without needing an
     * activity.
     */
    private static boolean ready(String adUnitId) {
        return MaxRewardedAd.getInstance(adUnitId, null).isReady();
    }

    @Test
    public void initLoadsTheAdUnitForTheMode() throws Exception {
        // A non-debug init loads the production unit only; the test unit stays unloaded.
        initSdk(false);
        await(() -> SdkManager.getInstance().rewardAdsIsReady());
        assertTrue(ready("max-reward-unit"));
        assertFalse(ready("max-test-reward-unit"));
    }

    @Test
    public void debugInitUsesTestUnitOrFallsBackToProduction() throws Exception {
        initSdk(true);
        await(() -> SdkManager.getInstance().rewardAdsIsReady());
        assertTrue(ready("max-test-reward-unit"));

        // The test unit id is emptied after a debug init. Re-running initMax(true) must then fall
        // back to the production unit.
        XmlUtils.configsData.put("max_test_ad_unit_id", "");
        Events events = new Events();
        // Waiting for "loaded" means the ready ad was shown and the reload after it finished.
        SdkManager.getInstance().playRewardAd("menu", events);
        await(() -> events.events.contains("loaded"));
        MaxRewardAdsManager.getInstance().initMax(true);
        await(() -> ready("max-reward-unit"));
    }

    @Test
    public void playRewardAdReportsDisplayClickCompletionAndReloads() throws Exception {
        initSdk(false);
        await(() -> SdkManager.getInstance().rewardAdsIsReady());
        // The next show also produces a click, so all four events appear.
        MaxRewardedAd.clickOnNextShow();
        Events events = new Events();
        SdkManager.getInstance().playRewardAd("level_end", events);
        await(() -> events.events.size() == 4);
        // The order is display, click, completion, then "loaded" from the automatic reload. Every
        // display event carries 0.015, the same figure later logged as the impression value.
        assertEquals("[started 0.015, clicked 0.015, complete 0.015, loaded]", events.events.toString());
        assertTrue(SdkManager.getInstance().rewardAdsIsReady());

        // The first Firebase event of the run is the ad_impression carrying the revenue.
        Bundle revenue = FirebaseAnalytics.getInstance(activity).getLoggedEvents().get(0);
        assertEquals("ad_impression", revenue.getString(FirebaseAnalytics.EVENT_NAME));
        assertEquals(0.015, revenue.getDouble("value"), 1e-9);
    }

    @Test
    public void failedLoadsRetryAfterOneTwoFourSecondsThenReportOnce() throws Exception {
        unityActivity();
        Events events = new Events();
        SdkManager.getInstance().playRewardAd("menu", events);
        // Four failures cover the first load and three retries spaced 1, 2 and 4 seconds apart.
        // Only the last failure reaches the listener, and only once.
        MaxRewardedAd.failNextLoads(4);
        initSdk(false);
        for (long delay : new long[]{1, 2, 4}) {
            // Idles one second short of each retry and checks that nothing has been reported yet.
            // Then it idles the final second so the retry runs.
            idleFor(delay - 1);
            assertTrue(events.events.isEmpty());
            idleFor(1);
        }
        await(() -> !events.events.isEmpty());
        assertEquals("[failed 204 No Fill]", events.events.toString());


        // back from the background, a failed load is retried at once
        controller.pause().stop();
        // After the app returns to the foreground, one failing load is followed by a load that
        // succeeds without a backoff wait.
        controller.start().resume();
        MaxRewardedAd.failNextLoads(1);
        SdkManager.getInstance().loadRewardAd();
        await(() -> events.events.contains("loaded"));
        // The foreground flag is cleared once that immediate retry has used it.
        assertFalse(MaxRewardAdsManager.getInstance().isEnterForeground);
    }

    @Test
    public void consentIsGatheredBeforeMaxStarts() throws Exception {
        // Turning UMP on means initSdk must show exactly one consent form before AppLovin
        // initializes. The form must also pass the test device's hashed id in its debug settings.
        XmlUtils.configsData.put("google_ump_usable", "1");
        initSdk(false);
        await(() -> AppLovinSdk.getInstance(activity).isInitialized());
        assertEquals(1, UserMessagingPlatform.getFormsShown());
        assertEquals("[TEST-DEVICE-HASHED-ID]", UserMessagingPlatform.getConsentInformation(activity)
                .getLastParameters().getConsentDebugSettings().getTestDeviceHashedIds().toString());
        assertTrue(UserMessagingPlatform.getConsentInformation(activity).canRequestAds());
    }
}
