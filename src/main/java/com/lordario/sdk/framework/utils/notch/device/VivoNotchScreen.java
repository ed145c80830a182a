/*
 * Queries the class android.util.FtFeature by reflection for feature flag 0x20. When that feature
 * is supported, the status bar height is reported as the notch height.
 */
package com.lordario.sdk.framework.utils.notch.device;

import android.view.Window;

import com.lordario.sdk.framework.utils.notch.adapter.INotchAdapter;
import com.lordario.sdk.framework.utils.notch.helper.StatusBarUtils;

import java.lang.reflect.Method;

public class VivoNotchScreen implements INotchAdapter {
    private Class<?> mClass;
    private Method mMethod;

    @Override
    public boolean isNotchScreen(Window window) {
        if (window == null) {
            return false;
        }

        boolean flag = false;
        try {
            ClassLoader classLoader = window.getContext().getClassLoader();
            mClass = classLoader.loadClass("android.util.FtFeature");
            mMethod = mClass.getMethod("isFeatureSupport", int.class);
            // Any Throwable, such as a missing class or a result that is not a Boolean, gives
            // false.
            flag = (boolean) (mMethod.invoke(mClass, 0x20));
        } catch (Throwable ex) {
            flag = false;
        }

        return flag;
    }

    @Override
    public int getNotchScreenHeight(Window window) {
        // Without the feature the height is 0; with it, the height is the status bar height.
        if (!isNotchScreen(window)) {
            return 0;
        }

        return StatusBarUtils.getStatusBarHeight(window.getContext());
    }
}
