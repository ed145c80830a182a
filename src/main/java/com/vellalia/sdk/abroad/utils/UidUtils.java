package com.vellalia.sdk.abroad.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device id: ANDROID_ID, or where the device gives none a random UUID made once and kept.
 */
public class UidUtils {
    private static final String UID_SAVE = "leyo_device_uid";

    public static String getUid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String uid = SPUtil.getStringSP(context, UID_SAVE);
        if (TextUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString();
            SPUtil.setStringSP(context, UID_SAVE, uid);
        }
        return uid;
    }
}
