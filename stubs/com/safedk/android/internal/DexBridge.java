/*
 * Stand-in for SafeDK's DexBridge (an ad-monitoring tool's instrumentation hook). Without the
 * monitoring service there is nothing to start, so the hook only logs.
 */
package com.safedk.android.internal;

import android.app.Application;

import com.safedk.android.utils.Logger;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
        Logger.d("DexBridge: " + application.getClass().getName() + " onCreate");
    }
}
