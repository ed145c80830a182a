/*
 * Runs Google UMP consent gathering for an activity: builds request parameters, with debug
 * settings in test mode, asks UMP to refresh consent info, then loads and shows the form only when
 * UMP says one is required. The refresh error path and the form path both end in the same
 * callback, so the caller learns of completion either way; whether ads may be requested is only
 * logged. resetConsent clears the stored consent through UMP.
 */
package com.vellalia.sdk.abroad.cmp;

import android.app.Activity;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.vellalia.sdk.abroad.cmp.callback.LeyoConsentGatheringCallback;
import com.vellalia.sdk.abroad.outward.inf.LeyoCMPInf;
import com.vellalia.sdk.abroad.util.Logger2;

/**
 * Ad consent through Google's User Messaging Platform: updates the consent information, shows
 * the consent form where one is required, then calls back, whether or not consent was given.
 */
public class LeyoGoogleCMP implements LeyoCMPInf {
    private static LeyoGoogleCMP instance;

    public static LeyoGoogleCMP getInstance() {
        if (instance == null) {
            synchronized (LeyoGoogleCMP.class) {
                if (instance == null) {
                    instance = new LeyoGoogleCMP();
                }
            }
        }
        return instance;
    }

    /**
     * In test mode the test device's hashed id goes with the request.
     */
    @Override
    public void gatherConsent(Activity activity, LeyoConsentParam cmpParam, LeyoConsentGatheringCallback callback) {
        ConsentRequestParameters.Builder params = new ConsentRequestParameters.Builder();
        // cmpParam is read without a null check, so a param must be passed.
        if (cmpParam.isTestDevice) {
            params.setConsentDebugSettings(new ConsentDebugSettings.Builder(activity)
                    .addTestDeviceHashedId(cmpParam.testDeviceHashedId)
                    .build());
        }
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // The success lambda runs after the update finishes and chains the form step; the error
        // lambda skips the form entirely.
        consentInformation.requestConsentInfoUpdate(activity, params.build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                    if (formError != null) {
                        Logger2.error("LeyoGoogleCMP consent form error: " + formError.getMessage());
                    }
                    // canRequestAds is read after the form step ends, so the log reflects any
                    // choice just made.
                    Logger2.info("LeyoGoogleCMP can request ads: " + consentInformation.canRequestAds());
                    if (callback != null) {
                        callback.onConsentGatheringComplete();
                    }
                }),
                requestError -> {
                    Logger2.error("LeyoGoogleCMP consent info update error: " + requestError.getMessage());
                    if (callback != null) {
                        callback.onConsentGatheringComplete();
                    }
                });
    }

    @Override
    public void resetConsent(Activity activity) {
        // Clears the consent state UMP keeps for this app, so a later gatherConsent starts again
        // from no consent.
        UserMessagingPlatform.getConsentInformation(activity).reset();
    }
}
