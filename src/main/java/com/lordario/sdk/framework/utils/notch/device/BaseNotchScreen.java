/*
 * No-notch fallback that reports no notch and a height of 0 for any window, including null,
 * without touching it.
 */
package com.lordario.sdk.framework.utils.notch.device;

import android.view.Window;

import com.lordario.sdk.framework.utils.notch.adapter.INotchAdapter;

public class BaseNotchScreen implements INotchAdapter {
    @Override
    public boolean isNotchScreen(Window window) {
        return false;
    }

    @Override
    public int getNotchScreenHeight(Window window) {
        return 0;
    }
}
