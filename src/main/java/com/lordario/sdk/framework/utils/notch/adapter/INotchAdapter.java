/*
 * Contract each device-specific notch check fulfils: whether a notch exists, and its height.
 */
package com.lordario.sdk.framework.utils.notch.adapter;

import android.view.Window;

public interface INotchAdapter {
    boolean isNotchScreen(Window window);

    int getNotchScreenHeight(Window window);
}
