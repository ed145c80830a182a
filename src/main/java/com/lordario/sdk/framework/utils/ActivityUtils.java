/*
 * Process-wide holder of the Activity that the other utilities act on. It is created lazily with
 * double-checked locking over a volatile field.
 */
package com.lordario.sdk.framework.utils;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class ActivityUtils {
    private Activity m_currentActivity;
    private static volatile ActivityUtils m_inst;

    private ActivityUtils() {

    }

    public static ActivityUtils getInstance() {
        if (m_inst == null) {
            synchronized (ActivityUtils.class) {
                if (m_inst == null) {
                    m_inst = new ActivityUtils();
                }
            }
        }
        return m_inst;
    }

    public void setCurrentActivity(Activity activity) {
        m_currentActivity = activity;
    }

    /**
     * Returns the Activity given to setCurrentActivity when there is one, else Unity's current
     * activity, so the result is null only if neither is set.
     */
    public Activity getCurrentActivity() {
        if (m_currentActivity != null) {
            return m_currentActivity;
        }
        return UnityPlayer.currentActivity;
    }
}
