/*
 * Hands out the shared LeyoGoogleCMP singleton through the LeyoCMPInf factory interface instead of
 * building a new object.
 */
package com.vellalia.sdk.abroad.outward.factory;

import com.vellalia.sdk.abroad.cmp.LeyoGoogleCMP;
import com.vellalia.sdk.abroad.outward.inf.LeyoCMPInf;

public class LeyoGoogleCMPFactory implements LeyoCMPInf.LeyoGoogleCMPFactory {
    @Override
    public LeyoCMPInf createInstance() {
        return LeyoGoogleCMP.getInstance();
    }
}
