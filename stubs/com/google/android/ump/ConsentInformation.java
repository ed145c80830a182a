/* Stand-in for the User Messaging Platform's consent information (see UserMessagingPlatform). */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    int consentStatus = ConsentStatus.UNKNOWN;
    private ConsentRequestParameters lastParameters;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        lastParameters = params;
        // The failure listener is never called, and the status only becomes REQUIRED unless it is
        // already OBTAINED, whereas the User Messaging Platform asks its server and may report a
        // failure or NOT_REQUIRED.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (consentStatus != ConsentStatus.OBTAINED) {
                consentStatus = ConsentStatus.REQUIRED;
            }
            successListener.onConsentInfoUpdateSuccess();
        });
    }

    /** The parameters of the last consent info update, or null. */
    public ConsentRequestParameters getLastParameters() {
        return lastParameters;
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean canRequestAds() {
        return consentStatus == ConsentStatus.OBTAINED || consentStatus == ConsentStatus.NOT_REQUIRED;
    }

    public void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
    }
}
