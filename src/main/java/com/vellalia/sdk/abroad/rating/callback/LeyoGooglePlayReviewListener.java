package com.vellalia.sdk.abroad.rating.callback;

/**
 * End of the Play in-app review flow.
 */
public interface LeyoGooglePlayReviewListener {
    void OnCompleteListener();
    void OnErrorListener(String error);
}
