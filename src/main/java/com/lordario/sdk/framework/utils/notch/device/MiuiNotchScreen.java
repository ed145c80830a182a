/*
 * Detects a MIUI notch from a system property and reads its height in pixels from a framework
 * dimension, so callers get 0 whenever no notch is reported.
 */
package com.lordario.sdk.framework.utils.notch.device;

import android.content.res.Resources;
import android.view.Window;

import com.lordario.sdk.framework.utils.notch.adapter.INotchAdapter;
import com.lordario.sdk.framework.utils.notch.helper.SystemProperties;

/**
 * MIUI reports a notch with the system property ro.miui.notch = 1 and its height in the
 * framework's notch_height dimension.
 */
public class MiuiNotchScreen implements INotchAdapter {
    @Override
    public boolean isNotchScreen(Window window) {
        return "1".equals(SystemProperties.getInstance().get("ro.miui.notch"));
    }

    @Override
    public int getNotchScreenHeight(Window window) {
        // Checking the property first keeps the height at 0 on a device without a notch, even if
        // the dimension exists.
        if (!isNotchScreen(window)) {
            return 0;
        }
        Resources resources = window.getContext().getResources();
        int resourceId = resources.getIdentifier("notch_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
