/*
 * Receives whether SDK init succeeded as a single boolean.
 */
package com.vellalia.sdk.abroad.callback;

/**
 * Result of LeyoGameSDK.initSDK.
 */
public interface LeyoGameInitCallback {
    void onInitialized(boolean isInitialized);
}
