package com.vellalia.sdk.abroad.rating.callback;

/**
 * Stars chosen in the rating dialog.
 */
public interface LeyoRatingCallback {
    void onRating(int rating);
}
