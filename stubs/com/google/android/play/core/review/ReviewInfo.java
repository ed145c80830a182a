/* Stand-in for Play In-App Review's ReviewInfo: one granted review flow. */
package com.google.android.play.core.review;

public final class ReviewInfo {
    final long requestedAt;

    ReviewInfo(long requestedAt) {
        this.requestedAt = requestedAt;
    }
}
