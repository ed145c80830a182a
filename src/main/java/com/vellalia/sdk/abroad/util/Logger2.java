package com.vellalia.sdk.abroad.util;

import android.util.Log;

import com.vellalia.sdk.abroad.core.CoreManager;

/**
 * Log wrapper of the game SDK; debug lines are written only when CoreManager debug is on.
 */
public class Logger2 {
    private static final String TAG = "LeyoGameSDK";

    public static void debug(String msg) {
        if (CoreManager.getInstance().isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
