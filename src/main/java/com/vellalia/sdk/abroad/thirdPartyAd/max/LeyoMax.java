/*
 * Wraps AppLovin MAX rewarded video in a singleton that holds the Activity, one MaxRewardedAd and
 * the latest callback. initSDK must run first, because loadRewardVideoAd uses the stored Activity
 * to create the ad object. A single listener is attached to each ad object and forwards every MAX
 * event to whichever callback the latest load supplied. Call isRewardVideoAdReady before
 * showRewardVideoAd; show only needs an ad object to exist.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.max;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoAdInitCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;
import com.vellalia.sdk.abroad.util.Logger2;

/**
 * Rewarded video through AppLovin MAX: one ad unit at a time, its events passed on to the
 * callback of the latest load.
 */
public class LeyoMax {
    private static LeyoMax instance;
    /**
     * Set only by initSDK. loadRewardVideoAd passes it to MaxRewardedAd.getInstance.
     */
    private Activity mActivity;
    private MaxRewardedAd mRewardedAd;
    /**
     * Replaced on every load. Events from an ad that was loaded earlier still reach the newest
     * callback.
     */
    private LeyoRewardVideoAdCallback mCallback;

    public static LeyoMax getInstance() {
        if (instance == null) {
            synchronized (LeyoMax.class) {
                if (instance == null) {
                    instance = new LeyoMax();
                }
            }
        }
        return instance;
    }

    /**
     * isTest turns on the SDK's verbose logging.
     */
    public void initSDK(Activity activity, boolean isTest, LeyoAdInitCallback callback) {
        mActivity = activity;
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        sdk.getSettings().setVerboseLogging(isTest);
        // The mediation provider is set before initializeSdk starts.
        sdk.setMediationProvider("max");
        sdk.initializeSdk(configuration -> {
            Logger2.info("LeyoMax initialized");
            if (callback != null) {
                callback.onInitialized();
            }
        });
    }

    public void loadRewardVideoAd(String adUnitId, LeyoRewardVideoAdCallback callback) {
        mCallback = callback;
        // The ad object is reused while the unit id stays the same. For example, loading "A" twice
        // reuses one object, and a later load of "B" replaces it with a new object that gets the
        // shared listener.
        if (mRewardedAd == null || !TextUtils.equals(adUnitId, mRewardedAd.getAdUnitId())) {
            mRewardedAd = MaxRewardedAd.getInstance(adUnitId, mActivity);
            mRewardedAd.setListener(mListener);
        }
        // A load request is sent on every call, including when the same unit is reused.
        mRewardedAd.loadAd();
    }

    public boolean isRewardVideoAdReady() {
        return mRewardedAd != null && mRewardedAd.isReady();
    }

    public void showRewardVideoAd() {
        if (mRewardedAd == null) {
            Logger2.error("LeyoMax showRewardVideoAd: no ad was loaded");
            return;
        }
        mRewardedAd.showAd();
    }

    /**
     * The one listener shared by every ad object this class creates. Each method skips forwarding
     * while no callback has been given.
     */
    private final MaxRewardedAdListener mListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            if (mCallback != null) mCallback.onRewardVideoAdLoaded();
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // MAX reports an int error code; it is turned into a string to match the callback's
            // signature.
            if (mCallback != null) mCallback.onRewardVideoAdLoadFailed(String.valueOf(error.getCode()), error.getMessage());
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            if (mCallback != null) mCallback.onRewardVideoAdStarted(ad.getRevenue());
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            if (mCallback != null) mCallback.onRewardVideoAdClicked();
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            // The reward grant is reported as completed. The MaxReward itself is not passed on.
            if (mCallback != null) mCallback.onRewardVideoAdCompleted();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            if (mCallback != null) mCallback.onRewardVideoAdClosed();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            if (mCallback != null) mCallback.onRewardVideoAdDisplayFailed(String.valueOf(error.getCode()), error.getMessage());
        }
    };
}
