/*
 * Channel SDK contract covering Activity lifecycle hooks, event tracking, notice and activity-data
 * requests, feedback, store review, common configs, reward ads, privacy options and third-party
 * setup. An implementation is obtained through IFactoryBase.getSdk. Apart from the two boolean
 * queries, isRewardAdsReady and privacySettingsButtonEnabled, every method returns void.
 */
package com.lordario.sdk.framework.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

public interface ISdkBase {
    void init(Activity activity, boolean sdkLog);

    void onResume();

    void enterForeground();

    void onPause();

    void enterBackground();

    void onDestroy();

    void track(String platform, String jsonData); // 用于统计信息的上报

    void requestNotice(String type, String lang);

    void sendFeedback(String playerId);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void requestActivityData(String type, String lang, String area);

    void storeReview(boolean showDialog, String dialogTitle, String dialogMessage, String dialogFinishMessage);

    void getCommonConfigs(String type,String platform);

    void loadRewardAd();

    void playRewardAd(String playId);

    boolean isRewardAdsReady();

    boolean privacySettingsButtonEnabled();

    void showPrivacyUpdateOption();

    void initAdjust(Application application);

    void initTA(Context context);
}
