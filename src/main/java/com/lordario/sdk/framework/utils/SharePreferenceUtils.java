/*
 * Typed key-value storage on SharedPreferences, in which each key gets its own private preferences
 * file named after the key, opened through the current Activity from ActivityUtils. Setters commit
 * with apply, so the in-memory value updates at once and the disk write happens asynchronously.
 * Getters return a fixed default when the key is absent.
 */
package com.lordario.sdk.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils
{
    /**
     * Every method here calls this, so a current Activity must exist before any read or write.
     */
    public static Activity getActivity()
    {
        return ActivityUtils.getInstance().getCurrentActivity();
    }

    public static void setString(String key, String value)
    {
        SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value).apply();
    }

    public static String getString(String key)
    {
        SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
        // An absent key yields an empty string; the numeric getters return zero and getBoolean
        // returns false.
        return preferences.getString(key, "");
    }

    public static void setInt(String key, int value)
    {
        SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value).apply();
    }

    public static int getInt(String key)
    {
        SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
        // Reading a key with a getter of a different type from the one used to write it makes
        // SharedPreferences throw ClassCastException.
        return preferences.getInt(key, 0);
    }

    public static void setFloat(String key, float value)
    {
        SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat(key, value).apply();
    }

    public static float getFloat(String key)
    {
        SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
        return preferences.getFloat(key, 0);
    }

    public static void setDouble(String key, double value)
    {
        SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // SharedPreferences has no double type, so the exact IEEE bits are stored as a long; 1.5
        // goes in as its bit pattern and comes back as 1.5 through getDouble.
        edit.putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public static double getDouble(String key)
    {
        SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
        // The default 0L decodes to 0.0. Because the bits occupy the long slot, getLong on the
        // same key returns the raw pattern, not the number.
        long doubleValue = preferences.getLong(key, 0);
        return Double.longBitsToDouble(doubleValue);
    }

    public static void setLong(String key, long value)
    {
        SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key, value).apply();
    }

    public static long getLong(String key)
    {
        SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
        return preferences.getLong(key, 0);
    }

    public static void setBoolean(String key, boolean value)
    {
        SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key)
    {
        SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    public static void clean(String key)
    {
        SharedPreferences preferences = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // Clears the whole file named by key; since each key has its own file, this removes only
        // that key's value.
        edit.clear().apply();
    }

}
