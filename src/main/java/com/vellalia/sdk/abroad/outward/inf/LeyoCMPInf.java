/*
 * Defines consent handling as two operations on an Activity, gathering with parameters and a
 * result callback and resetting, plus a nested factory that yields an implementation.
 */
package com.vellalia.sdk.abroad.outward.inf;

import android.app.Activity;

import com.vellalia.sdk.abroad.cmp.LeyoConsentParam;
import com.vellalia.sdk.abroad.cmp.callback.LeyoConsentGatheringCallback;

public interface LeyoCMPInf {

    void gatherConsent(Activity activity, LeyoConsentParam cmpParam, LeyoConsentGatheringCallback callback);

    void resetConsent(Activity activity);

    public static interface LeyoGoogleCMPFactory {
        public LeyoCMPInf createInstance();
    }
}
