/*
 * Stand-in for Play In-App Review (the Play Store's review sheet is not rebuilt here): a review
 * flow is always granted, and launching it completes, as the real flow does whether or not the
 * sheet was shown. It counts the flows launched.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public class ReviewManager {
    private static int launchedFlows;

    ReviewManager() {
    }

    /** How many review flows were launched. */
    public static int getLaunchedFlows() {
        return launchedFlows;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.forResult(new ReviewInfo(System.currentTimeMillis()));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        launchedFlows++;
        return Task.forResult(null);
    }
}
