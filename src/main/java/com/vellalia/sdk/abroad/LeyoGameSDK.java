/*
 * Public entry point of the game SDK: a singleton facade whose methods forward straight to other
 * managers. CoreManager handles setup, lifecycle callbacks and the stored app values, and
 * LeyoLogin handles login. GameServerData handles save data, records and params, while
 * AnalyticsManager, RedeemCodeManager, EmailManager and RatingManager handle events, redeem codes,
 * mail and rating. The facade keeps no state beyond its instance, so any call order a feature
 * needs comes from the manager behind it.
 */
package com.vellalia.sdk.abroad;

import android.app.Activity;
import android.content.Intent;

import com.vellalia.sdk.abroad.mail.EmailManager;
import com.vellalia.sdk.abroad.callback.LeyoGameInitCallback;
import com.vellalia.sdk.abroad.server.GameServerData;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailInfoCallback;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailManageCallback;
import com.vellalia.sdk.abroad.utils.RegionInfo;
import com.vellalia.sdk.abroad.utils.UidUtils;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRecordParam;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoRecordCallback;
import com.vellalia.sdk.abroad.login.LeyoLoginParam;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.login.LeyoLogin;
import com.vellalia.sdk.abroad.rating.RatingParam;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.rating.callback.LeyoRatingCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;
import com.vellalia.sdk.abroad.core.CoreManager;
import com.vellalia.sdk.abroad.analytics.AnalyticsManager;
import com.vellalia.sdk.abroad.redeem.RedeemCodeManager;
import com.vellalia.sdk.abroad.rating.RatingManager;

public class LeyoGameSDK {
    private static LeyoGameSDK instance;

    public static LeyoGameSDK getInstance() {
        if (null == instance) {
            synchronized (LeyoGameSDK.class) {
                instance = new LeyoGameSDK();
            }
        }

        return instance;
    }

    /**
     * Both region codes come from RegionInfo's static methods and do not go through CoreManager.
     */
    public String getCurrencyCode() {
        return RegionInfo.getCurrencyCode();
    }

    public String getCountryCode() {
        return RegionInfo.getCountryCode();
    }

    public void setDebug(boolean isDebug) {
        CoreManager.getInstance().setDebug(isDebug);
    }

    /**
     * Setup is done entirely by CoreManager.init with these four values; this method itself
     * returns nothing.
     */
    public void initSDK(Activity activity, String appId, String secretKey, LeyoGameInitCallback callback) {
        CoreManager.getInstance().init(activity, appId, secretKey, callback);
    }

    /**
     * The lifecycle methods here pass the host activity's events on to CoreManager, one call each,
     * with no checks in between.
     */
    public void onResume() {

        CoreManager.getInstance().onResume();
    }

    public void onPause() {

        CoreManager.getInstance().onPause();
    }

    public void onDestroy() {

        CoreManager.getInstance().onDestroy();
    }

    /**
     * The request code, result code and intent reach CoreManager unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        CoreManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Older login by integer method; the overload taking LeyoLoginParam also goes to
     * LeyoLogin.
     */
    @Deprecated
    public void login(int loginMethod, LeyoLoginCallback lyLoginCallback) {

        // Uses the Activity that CoreManager holds, not one from the caller.
        LeyoLogin.getInstance().login(CoreManager.getInstance().getActivity(), loginMethod, lyLoginCallback);
    }

    /**
     * Works from the caller's activity through UidUtils, separately from the uid that CoreManager
     * stores and getUid() returns.
     */
    public String getUid(Activity activity) {
        return UidUtils.getUid(activity);
    }

    /**
     * The values kept by CoreManager.init; each stays null (false) until init has run.
     */
    public String getUid() {
        return CoreManager.getInstance().getUid();
    }

    public String getAppId() {
        return CoreManager.getInstance().getAppId();
    }

    public String getOaid() {
        return CoreManager.getInstance().getOaid();
    }

    public String getUserAgent() {
        return CoreManager.getInstance().getUserAgent();
    }

    public String getVer() {
        return CoreManager.getInstance().getVersion();
    }

    public boolean isInit() {
        return CoreManager.getInstance().isInitialized();
    }

    /**
     * The no-key request and delete call GameServerData's plain methods; the keyed overloads
     * further down call its ById variants.
     */
    public void requestGameData(LeyoGameServerDataRequestCallback callback) {

        GameServerData.getInstance().requestGameData(callback);
    }

    public void deleteGameData(LeyoGameServerDataDeleteCallback callback) {

        GameServerData.getInstance().deleteGameData(callback);
    }

    /**
     * getRecord reports through its callback, while setRecord takes no callback and returns
     * nothing.
     */
    public void getRecord(LeyoRecordCallback callback) {
        GameServerData.getInstance().getRecord(callback);
    }

    public void setRecord(LeyoRecordParam params) {
        GameServerData.getInstance().setRecord(params);
    }

    /**
     * The platform is passed through untouched.
     */
    public void getParams(String platform, LeyoParamsCallback callback) {
        GameServerData.getInstance().getParams(platform, callback);
    }

    /**
     * There are three upload forms, plain, versioned and keyed, and each forwards to a different
     * GameServerData method.
     */
    public void uploadGameData(String gameServerData, LeyoGameServerDataUploadCallback callback) {
        GameServerData.getInstance().uploadGameData(gameServerData, callback);
    }

    /**
     * Forwards to uploadGameDataWithVersion, with version as the second argument.
     */
    public void uploadGameDataByVer(String gameServerData, String version, LeyoGameServerDataUploadCallback callback) {
        GameServerData.getInstance().uploadGameDataWithVersion(gameServerData, version, callback);
    }

    /**
     * The keyed upload goes to uploadGameDataById, the key as its user id.
     */
    public void uploadGameData(String key, String gameServerData, LeyoGameServerDataUploadCallback callback) {

        GameServerData.getInstance().uploadGameDataById(gameServerData, key, callback);
    }

    /**
     * The event name and parameter string go to AnalyticsManager as given.
     */
    public void event(String eventName, String eventParam) {

        AnalyticsManager.getInstance().event(eventName, eventParam);
    }

    /**
     * purchaseEvent and rewardEvent pass the amount on unchanged as a double.
     */
    public void purchaseEvent(double amount) {
        AnalyticsManager.getInstance().purchaseEvent(amount);
    }

    public void rewardEvent(double amount) {
        AnalyticsManager.getInstance().rewardEvent(amount);
    }

    public void login(LeyoLoginParam params, LeyoLoginCallback loginCallback) {

        // Only params.loginType is read, so a null params throws a NullPointerException before
        // LeyoLogin is reached; like the deprecated form, this uses CoreManager's Activity.
        LeyoLogin.getInstance().login(CoreManager.getInstance().getActivity(), params.loginType, loginCallback);
    }

    public void requestGameData(String key, LeyoGameServerDataRequestCallback callback) {

        // Unlike the keyed upload, this passes the key as the first argument.
        GameServerData.getInstance().requestGameDataById(key, callback);
    }

    public void deleteGameData(String key, LeyoGameServerDataDeleteCallback callback) {

        GameServerData.getInstance().deleteGameDataById(key, callback);
    }

    public void redeemCodeSwitch(LeyoRedeemCodeSwitchCallback redeemCodeSwitchCallback) {

        // Redeem code calls forward to RedeemCodeManager with their callbacks unchanged.
        RedeemCodeManager.getInstance().redeemCodeSwitch(redeemCodeSwitchCallback);
    }

    public void useRedeemCode(String redeemCode, LeyoRedeemCodeCallback redeemCodeCallback) {

        RedeemCodeManager.getInstance().useRedeemCode(redeemCode, redeemCodeCallback);
    }

    /**
     * Mail calls forward to EmailManager, and read, receive and delete each pass the integer mail
     * id as given.
     */
    public void getEmailInfo(LeyoEmailInfoCallback emailInfoCallback) {

        EmailManager.getInstance().getEmailInfo(emailInfoCallback);
    }

    public void readEmail(int emailId, LeyoEmailManageCallback manageCallback) {

        EmailManager.getInstance().readEmail(emailId, manageCallback);
    }

    public void receiveEmail(int emailId, LeyoEmailManageCallback manageCallback) {

        EmailManager.getInstance().receiveEmail(emailId, manageCallback);
    }

    public void deleteEmail(int emailId, LeyoEmailManageCallback manageCallback) {

        EmailManager.getInstance().deleteEmail(emailId, manageCallback);
    }

    /**
     * Rating takes its own activity argument instead of CoreManager's and passes both listeners on
     * to RatingManager.
     */
    public void showRatingView(Activity activity, RatingParam ratingParam, LeyoRatingCallback ratingCallback, LeyoGooglePlayReviewListener googlePlayReviewListener) {

        RatingManager.getInstance().showRatingView(activity, ratingParam, ratingCallback, googlePlayReviewListener);
    }
}
