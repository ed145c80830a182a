/*
 * Reads Android system properties by reflection on android.os.SystemProperties.get(String),
 * resolved once when the singleton is built and kept in a static field. get never throws and never
 * returns null. A null key, a missing class or method, a null value or any invocation error all
 * give the empty string; real values come back trimmed.
 */
package com.lordario.sdk.framework.utils.notch.helper;

import java.lang.reflect.Method;

public class SystemProperties {
    private static SystemProperties sSystemProperties;
    /**
     * Stays null when the class or method could not be found, and get then always returns the
     * empty string.
     */
    private static Method getStringProperty = null;

    public static SystemProperties getInstance() {
        if (sSystemProperties == null) {
            synchronized (SystemProperties.class) {
                if (sSystemProperties == null) {
                    sSystemProperties = new SystemProperties();
                }
            }
        }

        return sSystemProperties;
    }

    private SystemProperties() {
        // Resolution happens only here, so a failed lookup is not retried later.
        getStringProperty = getMethod(getClass("android.os.SystemProperties"));
    }

    /**
     * Tries Class.forName first and falls back to the system class loader; returns null if both
     * fail.
     */
    private Class<?> getClass(String clazzName) {
        Class<?> clazz;
        try {
            clazz = Class.forName(clazzName);
        } catch (ClassNotFoundException notFound) {
            try {
                clazz = ClassLoader.getSystemClassLoader().loadClass(clazzName);
            } catch (ClassNotFoundException e) {
                clazz = null;
            }
        }
        return clazz;
    }

    private Method getMethod(Class<?> clazz) {
        Method method = null;
        try {
            if (clazz != null) {
                method = clazz.getMethod("get", String.class);
            }
        } catch (Exception ignored) {
        }
        return method;
    }

    public final String get(String key) {
        if (key == null)
            return "";

        try {
            // The receiver is null because get is a static method.
            String val = (String) (getStringProperty != null ? getStringProperty.invoke(null, key) : null);
            if (val != null) {
                // The value is trimmed, so " 1 " comes back as "1".
                return val.trim();
            }
        } catch (Exception e) {
        }

        return "";
    }
}
