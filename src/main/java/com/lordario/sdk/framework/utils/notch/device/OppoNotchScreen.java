package com.lordario.sdk.framework.utils.notch.device;

import android.view.Window;

import com.lordario.sdk.framework.utils.notch.adapter.INotchAdapter;
import com.lordario.sdk.framework.utils.notch.helper.StatusBarUtils;

/**
 * OPPO declares a notch as the system feature com.oppo.feature.screen.heteromorphism; the status
 * bar height is used as the notch height.
 */
public class OppoNotchScreen implements INotchAdapter {
    @Override
    public boolean isNotchScreen(Window window) {
        if (window == null) {
            return false;
        }
        return window.getContext().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    @Override
    public int getNotchScreenHeight(Window window) {
        if (!isNotchScreen(window)) {
            return 0;
        }
        return StatusBarUtils.getStatusBarHeight(window.getContext());
    }
}
