package com.vellalia.sdk.abroad.email.callback;

/**
 * Result of reading, receiving or deleting one mail; success carries the server's data JSON.
 */
public interface LeyoEmailManageCallback {
    void onSuccess(String data);
    void onFailed(String errCode, String errMsg);
}
