/*
 * Asks the Huawei notch helper class, loaded by reflection through the window's class loader,
 * whether the screen has a notch and how tall it is. Each method loads the class again and logs
 * and swallows every failure, so devices without the class answer false and 0.
 */
package com.lordario.sdk.framework.utils.notch.device;

import android.util.Log;
import android.view.Window;

import com.lordario.sdk.framework.utils.notch.adapter.INotchAdapter;

import java.lang.reflect.Method;

public class HuaweiNotchScreen implements INotchAdapter {
    @Override
    public boolean isNotchScreen(Window window) {
        boolean result = false;
        try {
            ClassLoader classLoader = window.getContext().getClassLoader();
            // A null window throws here, and the generic handler turns that into false.
            Class<?> hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            // hasNotchInScreen is invoked as a static method; for statics the class object passed
            // as receiver is ignored.
            result = (boolean) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.d("", "Judge Huawei is Notch Screen cause ClassNotFoundException, e = " + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.d("", "Judge Huawei is Notch Screen cause NoSuchMethodException, e = " + e.getMessage());
        } catch (Exception e) {
            Log.d("", "Judge Huawei is Notch Screen cause Exception, e = " + e.getMessage());
        }
        return result;
    }

    @Override
    public int getNotchScreenHeight(Window window) {
        // The notch check comes first, so a device without a notch skips the second reflective
        // call and returns 0.
        if (!isNotchScreen(window)) {
            return 0;
        }

        // This default pair keeps the result at 0 when the lookup fails.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader classLoader = window.getContext().getClassLoader();
            Class<?> hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.d("", "Get Huawei notch screen height cause ClassNotFoundException, e = " + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.d("", "Get Huawei notch screen height cause NoSuchMethodException, e = " + e.getMessage());
        } catch (Exception e) {
            Log.d("", "Get Huawei notch screen height cause exception, e = " + e.getMessage());
        }
        // Index 1 of the returned pair is taken as the height; a returned {a, 80} gives 80.
        return ret[1];
    }
}
