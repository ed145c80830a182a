/*
 * Carries the options for how a rating is shown. They are set through the nested Builder, whose
 * setters each store one value and return the builder for chaining. build copies all four values
 * into a new RatingParam through the private constructor. A value that is never set keeps the Java
 * default: false, null or 0.
 */
package com.vellalia.sdk.abroad.rating;

/**
 * How RatingManager shows the rating view: the Play in-app review when isShowRealRatingView,
 * otherwise a dialog with this title, message and star colour.
 */
public class RatingParam {
    public boolean isShowRealRatingView;
    public String title;
    public String message;
    public int starColor;

    /**
     * Private, so a RatingParam can only come from Builder.build.
     */
    private RatingParam(Builder builder) {
        isShowRealRatingView = builder.isShowRealRatingView;
        title = builder.title;
        message = builder.message;
        starColor = builder.starColor;
    }

    public static class Builder {
        private boolean isShowRealRatingView;
        private String title;
        private String message;
        private int starColor;

        public Builder isShowRealRatingView(boolean isShowRealRatingView) {
            this.isShowRealRatingView = isShowRealRatingView;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setStarColor(int starColor) {
            this.starColor = starColor;
            return this;
        }

        /**
         * Each call makes a separate RatingParam from the builder's current values, so one builder
         * can produce several.
         */
        public RatingParam build() {
            return new RatingParam(this);
        }
    }
}
