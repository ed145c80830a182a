/*
 * Reward ad events: loaded takes no arguments, while failure, display start, click and completion
 * each carry the ad unit id.
 */
package com.lordario.sdk.framework.listener;

public interface IMaxRewardAdsListener {
    void onAdLoaded();

    void onAdFailed(String adUnitId, String errorMessage);

    void onAdStartDisplayed(String adUnitId);

    void onAdClicked(String adUnitId);

    void onAdComplete(String adUnitId);
}
