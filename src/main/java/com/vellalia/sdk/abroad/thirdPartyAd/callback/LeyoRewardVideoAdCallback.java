/*
 * Event callbacks for one rewarded video, from load to close. Load and display failures carry a
 * string code and message, and the start event carries the revenue.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.callback;

/**
 * Rewarded video events of one ad unit.
 */
public interface LeyoRewardVideoAdCallback {
    void onRewardVideoAdLoaded();
    void onRewardVideoAdLoadFailed(String errCode, String errMsg);
    void onRewardVideoAdStarted(double revenue);
    void onRewardVideoAdClicked();
    void onRewardVideoAdCompleted();
    void onRewardVideoAdClosed();
    void onRewardVideoAdDisplayFailed(String errCode, String errMsg);
}
