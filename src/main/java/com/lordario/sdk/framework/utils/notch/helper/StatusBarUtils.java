package com.lordario.sdk.framework.utils.notch.helper;

import android.content.Context;
import android.content.res.Resources;

/**
 * Status bar height from the framework's status_bar_height dimension; 0 when it has none.
 */
public class StatusBarUtils {
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
