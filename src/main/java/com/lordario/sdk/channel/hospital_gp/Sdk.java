/*
 * Adapts the framework's ISdkBase contract to the Leyo game SDK and its companion analytics and ad
 * managers, as one lazily created singleton. Initialization reads the app id and secret key from
 * the XML config and starts Leyo. Only after Leyo reports success does it start MAX rewarded ads:
 * at once, or after a Google consent request when the UMP flag is "1". Results reach the game
 * through listeners held by SdkManager, and each listener call is posted to the UI thread. Event
 * tracking, reward ads, store review and remote config calls go to the matching manager, and
 * activity lifecycle events go to Leyo.
 */
package com.lordario.sdk.channel.hospital_gp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.lordario.sdk.channel.hospital_gp.ads.MaxRewardAdsManager;
import com.lordario.sdk.channel.hospital_gp.appsFlyer.AppsFlyerManager;
import com.lordario.sdk.channel.hospital_gp.facebook.FacebookManager;
import com.lordario.sdk.channel.hospital_gp.firebase.FirebaseManager;
import com.lordario.sdk.channel.hospital_gp.thinkingAnalytic.ThinkingAnalyticManager;
import com.lordario.sdk.channel.hospital_gp.utils.Constant;
import com.lordario.sdk.framework.SdkManager;
import com.lordario.sdk.framework.base.ISdkBase;
import com.lordario.sdk.framework.utils.ActivityUtils;
import com.lordario.sdk.framework.utils.ConstantUtils;
import com.lordario.sdk.framework.utils.LogUtils;
import com.lordario.sdk.framework.utils.XmlUtils;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.callback.LeyoGameInitCallback;
import com.vellalia.sdk.abroad.cmp.LeyoConsentParam;
import com.vellalia.sdk.abroad.cmp.LeyoGoogleCMP;
import com.vellalia.sdk.abroad.gameData.bean.LeyoParams;
import com.vellalia.sdk.abroad.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.abroad.rating.RatingParam;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;

public class Sdk implements ISdkBase {

    // 禁止外部实例化
    private Sdk() {
    }


    /**
     * volatile makes sure another thread never sees the field set before the constructor has
     * finished, which the unlocked first null check in getInstance relies on.
     */
    private volatile static Sdk instance;

    // 双重校验锁实现单例
    public static Sdk getInstance() {
        // The outer check skips the lock on every call after creation; the inner check, under the
        // lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (Sdk.class) {
                if (instance == null) {
                    instance = new Sdk();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Activity activity, boolean isOpenDebug) {
        LogUtils.log("start sdk initialize");
        // Both credentials are checked before anything starts, so a missing value returns early
        // without touching Leyo, AppsFlyer or Firebase, and each case reports its own error
        // constant.
        String appId = XmlUtils.getValueForKey(ConstantUtils.SDK_CFG_LEYO_APP_ID);
        if (TextUtils.isEmpty(appId)) {
            LogUtils.log("leyo sdk appId is empty");
            if (SdkManager.getInstance().getSdkInitializeListener() != null) {
                // The failure is posted to the UI thread, so the listener runs there whatever
                // thread init was called on.
                activity.runOnUiThread(() -> {
                    SdkManager.getInstance().getSdkInitializeListener().onFailed(Constant.LEYO_SDK_INIT_APPID_EMPTY);
                });
            }
            return;
        }
        String secretKey = XmlUtils.getValueForKey(ConstantUtils.SDK_CFG_LEYO_SECRET_KEY);
        if (TextUtils.isEmpty(secretKey)) {
            LogUtils.log("leyo sdk secretKey is empty");
            if (SdkManager.getInstance().getSdkInitializeListener() != null) {
                activity.runOnUiThread(() -> {
                    SdkManager.getInstance().getSdkInitializeListener().onFailed(Constant.LEYO_SDK_INIT_SECRET_KEY_EMPTY);
                });
            }
            return;
        }
        LeyoGameSDK.getInstance().setDebug(isOpenDebug);
        // initSDK reports its result only through the callback below; the AppsFlyer and Firebase
        // calls after it run at once without waiting for that result.
        LeyoGameSDK.getInstance().initSDK(
                activity,
                appId,
                secretKey,
                new LeyoGameInitCallback() {
                    @Override
                    public void onInitialized(boolean isInitialized) {
                        LogUtils.log("leyo sdk initialize result: " + isInitialized);
                        if (isInitialized) {
                            if (SdkManager.getInstance().getSdkInitializeListener() != null) {
                                activity.runOnUiThread(() -> {
                                    SdkManager.getInstance().getSdkInitializeListener().onSuccess();
                                });
                            }
                            // 开始初始化 max sdk
                            if (XmlUtils.getValueForKey(ConstantUtils.SDK_CFG_GOOGLE_UMP_USABLE).equals("1")) {
                                requestConsent(isOpenDebug);
                            } else {
                                MaxRewardAdsManager.getInstance().initMax(isOpenDebug);
                            }
                        } else {
                            // On failure the listener is told and MAX is never started, but
                            // AppsFlyer and Firebase have already been started below.
                            if (SdkManager.getInstance().getSdkInitializeListener() != null) {
                                activity.runOnUiThread(() -> {
                                    SdkManager.getInstance().getSdkInitializeListener().onFailed("");
                                });
                            }
                        }
                    }
                }
        );
        // 同时初始化 AppsFlyer、Firebase
        AppsFlyerManager.getInstance().init();
        FirebaseManager.getInstance().init();
    }

    private void requestConsent(boolean isOpenDebug) {
        // An empty test device id turns test mode off and a non-empty one turns it on; the same id
        // is passed to addTestDeviceHashedId either way.
        String androidTestDeviceID = XmlUtils.getValueForKey(ConstantUtils.SDK_CFG_GOOGLE_UMP_TEST_DEVICE_ID);
        boolean isTestDevice = !TextUtils.isEmpty(androidTestDeviceID);
        LeyoConsentParam consentParam =
                new LeyoConsentParam.Builder()
                        // 测试模式
                        .isTestDevice(isTestDevice)
                        // 设置测试设备ID
                        .addTestDeviceHashedId(androidTestDeviceID)
                        .build();
        // Uses the activity ActivityUtils reports as current, not the one given to init. MAX is
        // started from the completion callback, so ads wait until consent gathering has finished.
        LeyoGoogleCMP.getInstance().gatherConsent(ActivityUtils.getInstance().getCurrentActivity(),
                consentParam,
                () -> {
                    MaxRewardAdsManager.getInstance().initMax(isOpenDebug);
                }
        );
    }

    /**
     * Takes a Context rather than an Activity and is not called from init, so the caller has to
     * start it separately.
     */
    @Override
    public void initTA(Context context) {
        // 只初始化渠道数据统计
        ThinkingAnalyticManager.getInstance().init(context);
    }

    @Override
    public void track(String eventKey, String properties) {
        LogUtils.log(String.format("start track event: %s, properties: %s", eventKey, properties));
        // The key has the form "channel,event". For example, "af,level_up" splits into ["af",
        // "level_up"] and sends level_up to AppsFlyer with the properties string unchanged. Only
        // the first two parts are read, so "ta,a,b" tracks "a".
        String[] keyArray = eventKey.split(",");
        // For a known channel with no comma, keyArray[1] throws ArrayIndexOutOfBoundsException;
        // the catch below prints it, so the event is dropped instead of the exception reaching the
        // caller.
        try {
            String channel = keyArray[0];
            // Channel names match case-sensitively and an unmatched name falls through the switch,
            // so "TA,x" tracks nothing.
            switch (channel) {
                case "ta":
                    // 一方统计
                    ThinkingAnalyticManager.getInstance().trackEvent(keyArray[1], properties);
                    break;
                case "facebook":
                    // facebook统计
                    FacebookManager.getInstance().trackEvent(keyArray[1], properties);
                    break;
                case "firebase":
                    // firebase统计
                    FirebaseManager.getInstance().trackEvent(keyArray[1], properties);
                    break;
                case "af":
                    // appsflyer统计
                    AppsFlyerManager.getInstance().trackEvent(keyArray[1], properties);
                    break;
                case "ly":
                    // leyo统计
                    LeyoGameSDK.getInstance().event(keyArray[1], properties);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sets the ad manager's public foreground flag. Nothing in this class clears it, and
     * enterBackground below does nothing.
     */
    @Override
    public void enterForeground() {
        // 回到前台标记
        MaxRewardAdsManager.getInstance().isEnterForeground = true;
    }

    @Override
    public void enterBackground() {

    }

    @Override
    public boolean isRewardAdsReady() {
        // Readiness, loading and playback all go to the single MaxRewardAdsManager, which init
        // starts only after Leyo succeeds.
        return MaxRewardAdsManager.getInstance().isRewardAdsReady();
    }

    @Override
    public void loadRewardAd() {
        MaxRewardAdsManager.getInstance().loadRewardAd();
    }

    @Override
    public void playRewardAd(String placement) {
        MaxRewardAdsManager.getInstance().playRewardAd();
    }

    /**
     * Results are only logged. The lambda receives the rating from Leyo's own popup, and the
     * listener hears completion or an error from the Google review; nothing is passed back to the
     * game.
     */
    @Override
    public void storeReview(boolean isReal, String title, String message, String starColor) {
        // Only starColor is parsed as a color, and Color.parseColor throws
        // IllegalArgumentException on an unrecognised string such as "gold" given without "#".
        RatingParam ratingParam = new RatingParam.Builder()
                // 是否启用调用Google评分接口弹窗呈现，若为false，则为假弹窗，若为true，则为google评分接口弹出的系统弹窗
                .isShowRealRatingView(isReal)
                // 评分弹窗标题
                .setTitle(title)
                // 评分描述
                .setMessage(message)
                // 星星颜色
                .setStarColor(Color.parseColor(starColor)).build();
        // The popup is shown on whatever activity ActivityUtils reports as current when this runs.
        LeyoGameSDK.getInstance().showRatingView(ActivityUtils.getInstance().getCurrentActivity(),
                ratingParam,
                rating -> LogUtils.log("leyo sdk fake popup callback success, rating: " + rating),
                new LeyoGooglePlayReviewListener() {
                    // 评分结束回调，此时分为google评分弹窗关闭，或者出现错误
                    @Override
                    public void OnCompleteListener() {
                        LogUtils.log("leyo sdk rating view real popup success");
                    }

                    @Override
                    public void OnErrorListener(String error) {
                        LogUtils.log("leyo sdk rating view real popup failed, errMsg: " + error);
                    }
                }
        );
    }

    @Override
    public void getCommonConfigs(String platform, String userId) {
        LogUtils.log(String.format("start get common configs, platform: %s, userId: %s", platform, userId));
        // Only platform is sent with the request.
        LeyoGameSDK.getInstance().getParams(platform, new LeyoParamsCallback() {
            @Override
            public void onSuccess(LeyoParams leyoParams) {
                // The four values are read here, on whatever thread Leyo calls back on; only the
                // listener call is posted to the UI thread.
                LogUtils.log("leyo sdk get common configs success, result: " + leyoParams.toString());
                // getParam is taken as the survey URL and getInformation as the privacy and terms
                // URL, and they reach the listener in that order, followed by the email and qq
                // values.
                String surveyURL = leyoParams.getParam();
                String privacyAndTermsURL = leyoParams.getInformation();
                String feedbackEmail = leyoParams.getEmail();
                String qq = leyoParams.getQQ();
                if (SdkManager.getInstance().getCommonConfigsListener() != null) {
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> {
                        SdkManager.getInstance().getCommonConfigsListener().onSuccess(surveyURL, privacyAndTermsURL, feedbackEmail, qq);
                    });
                }
            }

            @Override
            public void onFailed(String errMsg) {
                // Leyo's error message is passed to the listener unchanged.
                LogUtils.log("leyo sdk get common configs failed, errMsg: " + errMsg);
                if (SdkManager.getInstance().getCommonConfigsListener() != null) {
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> {
                        SdkManager.getInstance().getCommonConfigsListener().onFailed(errMsg);
                    });
                }
            }
        });
    }

    /**
     * Does nothing in this channel; initTA is the only extra analytics start-up hook here that has
     * work to do.
     */
    @Override
    public void initAdjust(Application application) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results and the resume, pause and destroy events below are forwarded unchanged.
        // They reach Leyo only when the host activity calls them from its own matching callbacks.
        LeyoGameSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        LeyoGameSDK.getInstance().onResume();
    }

    @Override
    public void onPause() {
        LeyoGameSDK.getInstance().onPause();
    }

    @Override
    public void onDestroy() {
        LeyoGameSDK.getInstance().onDestroy();
    }

    /**
     * Returning false reports no privacy settings button for this channel. The privacy update,
     * notice, feedback and activity data hooks that follow are empty.
     */
    @Override
    public boolean privacySettingsButtonEnabled() {
        return false;
    }

    @Override
    public void showPrivacyUpdateOption() {
    }

    @Override
    public void requestNotice(String appVersion, String platform) {
    }

    @Override
    public void sendFeedback(String emailAddress) {
    }

    @Override
    public void requestActivityData(String typeId, String activityId, String platform) {
    }
}
