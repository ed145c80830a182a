/*
 * Debug logging switch; isEnable starts false, so log writes nothing until setLogEnabled(true).
 */
package com.lordario.sdk.framework.utils;

import android.util.Log;

public class LogUtils {
    private static boolean isEnable;
    public static void setLogEnabled(boolean isEnable)
    {
        LogUtils.isEnable = isEnable;
    }
    public static void log(String content){
        if(!isEnable){
            return;
        }
        Log.d(ConstantUtils.TAG, content);
    }
}
