package com.vellalia.sdk.abroad.utils;

import android.util.Log;

/**
 * Info and error log lines of the login and purchase classes.
 */
public class LeyoLogUtil {
    private static final String TAG = "LeyoGameSDK";

    public static void logI(String msg) {
        Log.i(TAG, msg);
    }

    public static void logE(String msg) {
        Log.e(TAG, msg);
    }
}
