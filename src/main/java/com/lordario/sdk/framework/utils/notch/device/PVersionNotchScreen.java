package com.lordario.sdk.framework.utils.notch.device;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

import com.lordario.sdk.framework.utils.notch.adapter.INotchAdapter;

/**
 * API 28 and above: reads the DisplayCutout of the decor view's root window insets. The notch
 * height is the cutout's safe inset at the top.
 */
@TargetApi(Build.VERSION_CODES.P)
public class PVersionNotchScreen implements INotchAdapter {
    @Override
    public boolean isNotchScreen(Window window) {
        return getDisplayCutout(window) != null;
    }

    @Override
    public int getNotchScreenHeight(Window window) {
        DisplayCutout cutout = getDisplayCutout(window);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    /**
     * Null without a window, before the decor view is attached, or when the screen has no cutout.
     */
    private DisplayCutout getDisplayCutout(Window window) {
        if (window == null) {
            return null;
        }
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
