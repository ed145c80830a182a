/*
 * Classifies the device maker by matching lowercased Build.MANUFACTURER and Build.BRAND against
 * name fragments, behind a lazily created shared instance.
 */
package com.lordario.sdk.framework.utils.notch.helper;

import android.os.Build;

import java.util.Locale;

/**
 * Tells the device maker from Build.MANUFACTURER and Build.BRAND, e.g. "Xiaomi" / "Redmi" is MIUI.
 */
public class DeviceBrandUtils {
    private static DeviceBrandUtils sDeviceBrandUtils;

    public static DeviceBrandUtils getInstance() {
        if (sDeviceBrandUtils == null) {
            synchronized (DeviceBrandUtils.class) {
                if (sDeviceBrandUtils == null) {
                    sDeviceBrandUtils = new DeviceBrandUtils();
                }
            }
        }
        return sDeviceBrandUtils;
    }

    public boolean isHuaWei() {
        return is("huawei", "honor");
    }

    public boolean isMiui() {
        return is("xiaomi", "redmi");
    }

    public boolean isVivo() {
        return is("vivo");
    }

    public boolean isOppo() {
        return is("oppo");
    }

    public boolean isSamsung() {
        return is("samsung");
    }

    private boolean is(String... names) {
        // String.valueOf turns a null field into "null" instead of throwing, and Locale.ROOT keeps
        // lowercasing independent of the device language.
        String manufacturer = String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ROOT);
        String brand = String.valueOf(Build.BRAND).toLowerCase(Locale.ROOT);
        for (String name : names) {
            // Matches are substrings of either field, so a brand "HONOR" with any manufacturer
            // makes isHuaWei true; the first matching name ends the loop.
            if (manufacturer.contains(name) || brand.contains(name)) {
                return true;
            }
        }
        return false;
    }
}
