package com.vellalia.sdk.abroad.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vellalia.sdk.abroad.callback.LeyoGameInitCallback;
import com.vellalia.sdk.abroad.login.LeyoFacebookLogin;
import com.vellalia.sdk.abroad.login.LeyoGoogleLogin;
import com.vellalia.sdk.abroad.server.GameServerData;
import com.vellalia.sdk.abroad.util.Logger2;
import com.vellalia.sdk.abroad.utils.UidUtils;

/**
 * Holds what init was given (activity, app id, secret) and what it reads from the device (app
 * version, device uid), forwards activity results to the third-party logins and reports the time
 * the game spends resumed as online time.
 */
public class CoreManager {
    private static CoreManager instance;

    private Context mContext;
    private Activity mActivity;
    private String mAppId;
    private String mSecretKey;
    private String mVersion;
    private String mUid;
    private boolean isInitialized = false;
    private boolean isDebug = false;
    /**
     * Elapsed-realtime millis of the last onResume; 0 while paused.
     */
    private long mResumeTime = 0;

    public static CoreManager getInstance() {
        if (instance == null) {
            synchronized (CoreManager.class) {
                if (instance == null) {
                    instance = new CoreManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reports false, and stays uninitialized, when the activity, app id or secret is missing.
     */
    public void init(Activity activity, String appId, String secretKey, LeyoGameInitCallback callback) {
        if (activity == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(secretKey)) {
            Logger2.error("CoreManager init failed: activity, appId and secretKey are required");
            if (callback != null) {
                callback.onInitialized(false);
            }
            return;
        }
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mAppId = appId;
        mSecretKey = secretKey;
        try {
            mVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger2.error("CoreManager read versionName failed: " + e.getMessage());
        }
        if (mVersion == null) {
            mVersion = "";
        }
        mUid = UidUtils.getUid(activity);
        isInitialized = true;
        Logger2.info("CoreManager initialized, appId: " + appId + ", version: " + mVersion);
        if (callback != null) {
            callback.onInitialized(true);
        }
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public Context getContext() {
        return mContext;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getSecretKey() {
        return mSecretKey;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getUid() {
        return mUid;
    }

    /**
     * No advertising-id provider is bundled, so the OAID is empty.
     */
    public String getOaid() {
        return "";
    }

    public String getUserAgent() {
        return System.getProperty("http.agent", "");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LeyoGoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        LeyoFacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        mResumeTime = SystemClock.elapsedRealtime();
    }

    /**
     * Reports the whole seconds since the last onResume, e.g. 90500 ms gives "90".
     */
    public void onPause() {
        if (mResumeTime == 0) {
            return;
        }
        long seconds = (SystemClock.elapsedRealtime() - mResumeTime) / 1000;
        mResumeTime = 0;
        GameServerData.getInstance().userOnline(String.valueOf(seconds));
    }

    public void onDestroy() {
        mActivity = null;
    }
}
