/*
 * Treats the device as notched when the framework string resource config_mainBuiltInDisplayCutout
 * exists and is non-empty. The notch height it reports is then the status bar height.
 */
package com.lordario.sdk.framework.utils.notch.device;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Window;

import com.lordario.sdk.framework.utils.notch.adapter.INotchAdapter;
import com.lordario.sdk.framework.utils.notch.helper.StatusBarUtils;

public class SamsungNotchScreen implements INotchAdapter {
    @Override
    public boolean isNotchScreen(Window window) {
        // A null window answers false before any resource lookup.
        if (null == window) {
            return false;
        }

        boolean flag = false;
        try {
            Resources resources = window.getContext().getResources();
            int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = null;
            // getIdentifier returns 0 when no such resource exists; spec then stays null and flag
            // stays false.
            if (resourceId > 0) {
                spec = resources.getString(resourceId);
            }
            flag = !TextUtils.isEmpty(spec);
        } catch (Exception exception) {
        }

        return flag;
    }

    @Override
    public int getNotchScreenHeight(Window window) {
        if (!isNotchScreen(window)) {
            return 0;
        }

        // The height is the status bar height from StatusBarUtils, not a measured cutout size.
        return StatusBarUtils.getStatusBarHeight(window.getContext());
    }
}
