/* Stand-in for SafeDK's Logger (an ad-monitoring tool's instrumentation): writes to the log. */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
