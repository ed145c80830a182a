/*
 * Stand-in for AppLovin MAX's rewarded ad (an ad service, not rebuilt here). An ad loads for a
 * non-empty ad unit id and fails with NO_FILL for an empty one; showing a ready ad reports it
 * displayed with its revenue, the user rewarded and the ad hidden. A test may make the next loads
 * fail or the next show report a click. Events arrive on the main looper.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    public static final int NO_FILL = 204;
    public static final int AD_NOT_READY = -24;
    /** Revenue in USD of one rewarded impression. */
    public static final double IMPRESSION_REVENUE = 0.015;

    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();
    private static int failingLoads;
    private static boolean clickOnNextShow;

    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private boolean ready;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Test control: the next count loads fail with NO_FILL. */
    public static void failNextLoads(int count) {
        failingLoads = count;
    }

    /** Test control: the user clicks the next ad shown. */
    public static void clickOnNextShow() {
        clickOnNextShow = true;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            INSTANCES.put(adUnitId, ad);
        }
        return ad;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        boolean fail = TextUtils.isEmpty(adUnitId) || failingLoads > 0;
        if (fail && failingLoads > 0) {
            failingLoads--;
        }
        main.post(() -> {
            if (fail) {
                listener.onAdLoadFailed(adUnitId, new MaxError(NO_FILL, "No Fill"));
            } else {
                ready = true;
                listener.onAdLoaded(new MaxAd(adUnitId, IMPRESSION_REVENUE));
            }
        });
    }

    public void showAd() {
        MaxAd ad = new MaxAd(adUnitId, IMPRESSION_REVENUE);
        if (!ready) {
            main.post(() -> listener.onAdDisplayFailed(ad, new MaxError(AD_NOT_READY, "Ad is not ready")));
            return;
        }
        ready = false;
        boolean click = clickOnNextShow;
        clickOnNextShow = false;
        main.post(() -> {
            listener.onAdDisplayed(ad);
            if (click) {
                listener.onAdClicked(ad);
            }
            listener.onUserRewarded(ad, new MaxReward("coins", 1));
            listener.onAdHidden(ad);
        });
    }
}
