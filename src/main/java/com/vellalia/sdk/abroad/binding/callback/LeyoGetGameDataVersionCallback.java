package com.vellalia.sdk.abroad.binding.callback;

/**
 * Result of a game data version lookup; failure carries only a message.
 */
public interface LeyoGetGameDataVersionCallback {
    void onSuccess(String ver);
    void onFailed(String errMsg);
}
