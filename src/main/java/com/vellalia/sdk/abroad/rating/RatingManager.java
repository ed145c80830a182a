/*
 * Shows one of two rating views, chosen by the RatingParam. One is Google Play's in-app review
 * flow, reported through the review listener. The other is a custom AlertDialog with a whole-star
 * RatingBar, whose value goes to the rating callback. The custom dialog is built on the UI thread
 * through runOnUiThread, while Task completion listeners drive the Play flow. The manager is a
 * lazily created singleton holding no state of its own.
 */
package com.vellalia.sdk.abroad.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.rating.callback.LeyoRatingCallback;

/**
 * The rating view: Google Play's in-app review, or a dialog of five stars whose choice goes to
 * the rating callback.
 */
public class RatingManager {
    private static RatingManager instance;

    public static RatingManager getInstance() {
        if (instance == null) {
            synchronized (RatingManager.class) {
                if (instance == null) {
                    instance = new RatingManager();
                }
            }
        }
        return instance;
    }

    public void showRatingView(Activity activity, RatingParam ratingParam, LeyoRatingCallback ratingCallback, LeyoGooglePlayReviewListener googlePlayReviewListener) {
        if (ratingParam.isShowRealRatingView) {
            showPlayReview(activity, googlePlayReviewListener);
        } else {
            // Dialogs must be created on the UI thread, so this path may be called from any
            // thread.
            activity.runOnUiThread(() -> showRatingDialog(activity, ratingParam, ratingCallback));
        }
    }

    /**
     * Requests a review flow and launches it; completion or the first error goes to the listener.
     */
    private void showPlayReview(Activity activity, LeyoGooglePlayReviewListener listener) {
        ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        reviewManager.requestReviewFlow().addOnCompleteListener(request -> {
            // A failed request stops here and the flow is never launched. The exception is passed
            // as its string form, or "null" if there is none.
            if (!request.isSuccessful()) {
                if (listener != null) listener.OnErrorListener(String.valueOf(request.getException()));
                return;
            }
            ReviewInfo reviewInfo = request.getResult();
            reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(flow -> {
                if (listener == null) {
                    return;
                }
                // Success only means the flow finished. Play does not report whether the user
                // actually left a review.
                if (flow.isSuccessful()) {
                    listener.OnCompleteListener();
                } else {
                    listener.OnErrorListener(String.valueOf(flow.getException()));
                }
            });
        });
    }

    /**
     * Title, message and five stars in the given colour; Submit reports the chosen stars.
     */
    private void showRatingDialog(Activity activity, RatingParam ratingParam, LeyoRatingCallback callback) {
        RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        // Whole-star steps make getRating return exactly 0 through 5, so the int cast below loses
        // nothing. For example, four stars gives 4.0 and then 4.
        ratingBar.setStepSize(1f);
        ratingBar.setProgressTintList(ColorStateList.valueOf(ratingParam.starColor));
        LinearLayout container = new LinearLayout(activity);
        container.setGravity(android.view.Gravity.CENTER);
        // Wrap-content width keeps the bar at its five stars instead of stretching it across the
        // dialog.
        container.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(activity)
                .setTitle(ratingParam.title)
                .setMessage(ratingParam.message)
                .setView(container)
                .setPositiveButton("Submit", (dialog, which) -> {
                    if (callback != null) {
                        // Submitting with no star chosen reports 0.
                        callback.onRating((int) ratingBar.getRating());
                    }
                    dialog.dismiss();
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
