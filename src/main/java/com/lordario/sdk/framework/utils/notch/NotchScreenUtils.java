/*
 * Answers whether the device has a display notch and how tall it is, through one shared instance.
 * On first use it picks one INotchAdapter from the API level and, for some levels, the device
 * brand, and keeps that adapter for the rest of the process. Both public queries create the
 * adapter lazily and delegate to it. Each logs its outcome, and any exception becomes a no-notch
 * answer: false for the check, 0 for the height.
 */
package com.lordario.sdk.framework.utils.notch;

import android.os.Build;
import android.view.Window;

import com.lordario.sdk.framework.utils.LogUtils;
import com.lordario.sdk.framework.utils.notch.adapter.INotchAdapter;
import com.lordario.sdk.framework.utils.notch.device.BaseNotchScreen;
import com.lordario.sdk.framework.utils.notch.device.HuaweiNotchScreen;
import com.lordario.sdk.framework.utils.notch.device.MiuiNotchScreen;
import com.lordario.sdk.framework.utils.notch.device.OppoNotchScreen;
import com.lordario.sdk.framework.utils.notch.device.PVersionNotchScreen;
import com.lordario.sdk.framework.utils.notch.device.SamsungNotchScreen;
import com.lordario.sdk.framework.utils.notch.device.VivoNotchScreen;
import com.lordario.sdk.framework.utils.notch.helper.DeviceBrandUtils;

public class NotchScreenUtils {
    private static NotchScreenUtils m_notchScreenUtils;
    /**
     * Chosen once by initializeNotchAdapter and never replaced; every branch there assigns it, so
     * it is non-null after the first query.
     */
    private INotchAdapter notchAdapter = null;
    /**
     * m_is_notch_screen holds the last answer; m_judged, once true, makes isNotchScreen return
     * that answer without asking the adapter.
     */
    private boolean m_is_notch_screen;
    private boolean m_judged;

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static NotchScreenUtils getInstance() {
        if (m_notchScreenUtils == null) {
            synchronized (NotchScreenUtils.class) {
                if (m_notchScreenUtils == null) {
                    m_notchScreenUtils = new NotchScreenUtils();
                }
            }
        }

        return m_notchScreenUtils;
    }

    private NotchScreenUtils() {
        notchAdapter = null;
    }

    public boolean isNotchScreen(Window window) {
        try {
            // m_judged is set only in the no-adapter branch, so with an adapter present each call
            // asks the adapter again and overwrites the stored answer.
            if (!m_judged) {
                if (notchAdapter == null) {
                    initializeNotchAdapter(window);
                }

                if (notchAdapter == null) {
                    m_judged = true;
                    m_is_notch_screen = false;
                } else {
                    m_is_notch_screen = notchAdapter.isNotchScreen(window);
                }
            }
        } catch (Exception e) {
            // A failing adapter or initialization gives false without setting m_judged, so the
            // next call tries again.
            LogUtils.log("is notch screen cause exception, e:" + e.getMessage());
            m_is_notch_screen = false;
        }

        LogUtils.log("is notch screen result: " + m_is_notch_screen);
        return m_is_notch_screen;
    }

    private void initializeNotchAdapter(Window window) {
        // Returning at once when an adapter exists keeps the first choice across repeated calls.
        if (notchAdapter != null) {
            return;
        }

        // Below API 26 the no-notch fallback is always used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notchAdapter = new BaseNotchScreen();
            return;
        }

        DeviceBrandUtils deviceBrandUtils = DeviceBrandUtils.getInstance();
        // Only API 26 and 27 reach the brand checks. The first matching brand wins, so the order
        // matters on a device matching more than one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            if (deviceBrandUtils.isHuaWei()) {
                notchAdapter = new HuaweiNotchScreen();
            } else if (deviceBrandUtils.isMiui()) {
                notchAdapter = new MiuiNotchScreen();
            } else if (deviceBrandUtils.isVivo()) {
                notchAdapter = new VivoNotchScreen();
            } else if (deviceBrandUtils.isOppo()) {
                notchAdapter = new OppoNotchScreen();
            } else if (deviceBrandUtils.isSamsung()) {
                notchAdapter = new SamsungNotchScreen();
            } else {
                notchAdapter = new BaseNotchScreen();
            }
        } else {
            // API 28 and above use PVersionNotchScreen whatever the brand.
            notchAdapter = new PVersionNotchScreen();
        }
    }

    public int getNotchScreenHeight(Window window) {
        // Starting at 0 means an exception from the adapter still returns 0.
        int notchHeight = 0;
        try {
            if (notchAdapter == null) {
                initializeNotchAdapter(window);
            }

            if (notchAdapter == null) {
                return 0;
            }

            notchHeight = notchAdapter.getNotchScreenHeight(window);
        } catch (Exception e) {
            LogUtils.log("get notch screen height cause exception, e:" + e.getMessage());
        }

        LogUtils.log("get notch screen height result: " + notchHeight);
        return notchHeight;
    }
}
