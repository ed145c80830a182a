package com.vellalia.sdk.abroad.binding.callback;

/**
 * Result of bind_on and bind_change.
 */
public interface LeyoAccountBindingCallback {
    void onSuccess();
    void onFailed(String errCode, String errMsg);
}
