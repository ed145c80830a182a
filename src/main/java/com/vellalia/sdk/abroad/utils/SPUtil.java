package com.vellalia.sdk.abroad.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the game SDK keeps across launches, in one preferences file.
 */
public class SPUtil {
    private static final String SP_NAME = "leyo_game_sdk";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void setStringSP(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getStringSP(Context context, String key) {
        return sp(context).getString(key, "");
    }

    /**
     * Kept as the raw long bits, since SharedPreferences has no double.
     */
    public static void setDoubleSP(Context context, String key, double value) {
        sp(context).edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public static double getDoubleSP(Context context, String key) {
        return Double.longBitsToDouble(sp(context).getLong(key, 0));
    }
}
