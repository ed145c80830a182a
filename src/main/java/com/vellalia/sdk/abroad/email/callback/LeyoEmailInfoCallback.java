package com.vellalia.sdk.abroad.email.callback;

/**
 * The user's mail list as a JSON array string.
 */
public interface LeyoEmailInfoCallback {
    void onSuccess(String emailList);
    void onFailed(String errCode, String errMsg);
}
