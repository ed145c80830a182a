package com.vellalia.sdk.abroad.thirdPartyAd.callback;

/**
 * Called when the ad SDK has initialized.
 */
public interface LeyoAdInitCallback {
    void onInitialized();
}
