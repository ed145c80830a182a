package com.vellalia.sdk.abroad.utils;

import com.vellalia.sdk.abroad.util.Logger2;

/**
 * Info and error log lines of the login and purchase classes, written through Logger2.
 */
public class LeyoLogUtil {
    public static void logI(String msg) {
        Logger2.info(msg);
    }

    public static void logE(String msg) {
        Logger2.error(msg);
    }
}
