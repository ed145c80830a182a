package com.vellalia.sdk.abroad.appsflyer.callback;

/**
 * Result of the AppsFlyer start.
 */
public interface LeyoAppsFlyerInitCallback {
    void onSuccess();
    void onError(int errCode, String errMsg);
}
