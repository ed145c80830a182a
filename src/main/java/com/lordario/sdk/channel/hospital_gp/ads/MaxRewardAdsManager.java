/*
 * Keeps one LeyoMax rewarded video loaded and forwards each ad event to the listener held by
 * SdkManager, posting it on the current activity's UI thread. initMax must run first, because only
 * its completion callback resolves the ad unit ID and starts the first load. After that, loads
 * restart themselves: a load failure schedules a backoff retry, and a closed ad or a failed
 * display starts the next load. The revenue reported when an ad starts is kept for the click,
 * completion and Firebase events.
 */
package com.lordario.sdk.channel.hospital_gp.ads;

import android.os.Handler;
import android.text.TextUtils;

import com.lordario.sdk.channel.hospital_gp.firebase.FirebaseManager;
import com.lordario.sdk.framework.SdkManager;
import com.lordario.sdk.framework.utils.ActivityUtils;
import com.lordario.sdk.framework.utils.ConstantUtils;
import com.lordario.sdk.framework.utils.LogUtils;
import com.lordario.sdk.framework.utils.XmlUtils;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMax;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MaxRewardAdsManager {
    private static MaxRewardAdsManager instance;

    private MaxRewardAdsManager() {
    }

    public static MaxRewardAdsManager getInstance() {
        if (null == instance) {
            synchronized (MaxRewardAdsManager.class) {
                if (null == instance) {
                    instance = new MaxRewardAdsManager();
                }
            }
        }

        return instance;
    }

    /**
     * Read by the load-failure callback, which skips the backoff when this is true. Nothing in
     * this class sets it to true; the posted retry clears it after reloading.
     */
    public boolean isEnterForeground = false;
    private String max_ad_unit_id;
    private int retryAttempt;
    /**
     * Revenue from the latest ad start, reused by the click and completion callbacks, which
     * receive none; it stays 0 until an ad has started.
     */
    private double m_revenue = 0;

    /**
     * The ad unit ID is stored and the first load begins only once the SDK reports that
     * initialization finished.
     */
    public void initMax(boolean isTest) {
        LeyoMax.getInstance().initSDK(ActivityUtils.getInstance().getCurrentActivity(), isTest, () -> {
            LogUtils.log("leyo sdk init max ads success");
            max_ad_unit_id = getMaxAdUnitId(isTest);
            loadRewardAd();
        });
    }

    /**
     * Calling this before initMax's callback has run passes a null ad unit ID.
     */
    public void loadRewardAd() {
        LeyoMax.getInstance().loadRewardVideoAd(max_ad_unit_id, new LeyoRewardVideoAdCallback() {
            @Override
            public void onRewardVideoAdLoaded() {
                // A success resets the backoff, so the next failure waits one second again.
                retryAttempt = 0;

                LogUtils.log("leyo sdk max load ads success");

                if (SdkManager.getInstance().getMaxRewardAdsListener() != null) {
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getMaxRewardAdsListener().onAdLoaded());
                }
            }

            @Override
            public void onRewardVideoAdLoadFailed(String errCode, String errMsg) {
                // Consecutive failures wait 1 s, 2 s and 4 s as retryAttempt goes 0, 1, 2. The
                // fourth failure finds it at 3, reports the error once to the listener and stops
                // retrying.
                if (retryAttempt == 3) {
                    LogUtils.log("leyo applovin max ads have been tried to load 3 times, but still failed.");
                    retryAttempt = 0;

                    if (SdkManager.getInstance().getMaxRewardAdsListener() != null) {
                        ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getMaxRewardAdsListener().onAdFailed(errCode, errMsg));
                    }
                    return;
                }

                // exponential backoff; retry immediately after returning to foreground
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(3, retryAttempt)));
                // In the foreground case the count restarts at 0, then becomes 1 below, and the
                // retry is posted with no delay.
                if (isEnterForeground)
                    retryAttempt = 0;

                if (isEnterForeground) {
                    delayMillis = 0;
                }
                LogUtils.log(String.format(new Locale("zh", "CN"), "leyo applovin max ads load failed, try again after %d second", delayMillis));
                retryAttempt++;

                // new Handler() binds to the calling thread's Looper, so this callback must run on
                // a thread that has one.
                new Handler().postDelayed(() -> {
                    loadRewardAd();
                    isEnterForeground = false;
                }, delayMillis);
            }

            @Override
            public void onRewardVideoAdStarted(double revenue) {
                LogUtils.log("leyo sdk max reward ad started, revenue: " + revenue);
                m_revenue = revenue;

                if (SdkManager.getInstance().getMaxRewardAdsListener() != null) {
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getMaxRewardAdsListener().onAdStartDisplayed(String.valueOf(revenue)));
                }
            }

            @Override
            public void onRewardVideoAdClicked() {
                LogUtils.log("leyo sdk max reward ad has been clicked");

                if (SdkManager.getInstance().getMaxRewardAdsListener() != null) {
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getMaxRewardAdsListener().onAdClicked(String.valueOf(m_revenue)));
                }
            }

            @Override
            public void onRewardVideoAdCompleted() {
                LogUtils.log("leyo applovin max ads played over");

                if (SdkManager.getInstance().getMaxRewardAdsListener() != null) {
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getMaxRewardAdsListener().onAdComplete(String.valueOf(m_revenue)));
                }

                // Firebase receives the revenue only when the ad is watched to the end.
                FirebaseManager.getInstance().trackAdsEvent(m_revenue);
            }

            @Override
            public void onRewardVideoAdClosed() {
                LogUtils.log("leyo sdk max reward ad closed");
                // Reloading on close keeps an ad ready for the next playRewardAd call.
                loadRewardAd();
            }

            @Override
            public void onRewardVideoAdDisplayFailed(String errCode, String errMsg) {
                LogUtils.log("leyo sdk max reward ad display failed, errCode: " + errCode + ", errMsg: " + errMsg);
                loadRewardAd();
            }
        });
    }

    /**
     * An empty test ID falls back to the production ID; the result is still empty if neither key
     * is configured.
     */
    private String getMaxAdUnitId(boolean isTest) {
        String maxAdUnitId;

        if (isTest) {
            maxAdUnitId = XmlUtils.getValueForKey(ConstantUtils.SDK_CFG_TEST_AD_UNIT_ID);
        } else {
            maxAdUnitId = XmlUtils.getValueForKey(ConstantUtils.SDK_CFG_AD_UNIT_ID);
        }

        if (TextUtils.isEmpty(maxAdUnitId)) {
            maxAdUnitId = XmlUtils.getValueForKey(ConstantUtils.SDK_CFG_AD_UNIT_ID);
        }
        return maxAdUnitId;
    }

    public boolean isRewardAdsReady() {
        return LeyoMax.getInstance().isRewardVideoAdReady();
    }

    public void playRewardAd() {
        LogUtils.log("start play reward ad");

        // Readiness is not checked here; callers can use isRewardAdsReady first.
        LeyoMax.getInstance().showRewardVideoAd();
    }
}
