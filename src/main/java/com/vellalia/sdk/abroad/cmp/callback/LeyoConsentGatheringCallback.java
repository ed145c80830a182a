package com.vellalia.sdk.abroad.cmp.callback;

/**
 * Called once consent gathering has ended, whatever its outcome.
 */
public interface LeyoConsentGatheringCallback {
    void onConsentGatheringComplete();
}
