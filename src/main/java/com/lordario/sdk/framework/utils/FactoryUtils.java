/*
 * Loads the channel factory once by reflection and keeps it for the life of the process. Its class
 * name joins a fixed prefix, the channel_name config value and a fixed suffix.
 * XmlUtils.parseConfigXml must have run before the first getInstance, because the name is fixed at
 * that point.
 */
package com.lordario.sdk.framework.utils;

import com.lordario.sdk.framework.base.IFactoryBase;

public class FactoryUtils {
    private static volatile FactoryUtils m_inst;
    private IFactoryBase factoryBase;

    private FactoryUtils() {
        try {
            String factoryName = getFactoryPrefix() + getFactoryMiddle() + getFactorySuffix();
            Class<?> clazz = Class.forName(factoryName);
            factoryBase = (IFactoryBase) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            factoryBase = null;
        }
    }

    public static FactoryUtils getInstance() {
        if (m_inst == null) {
            synchronized (FactoryUtils.class) {
                if (m_inst == null) {
                    m_inst = new FactoryUtils();
                }
            }
        }
        return m_inst;
    }

    public IFactoryBase getFactoryBase() {
        return factoryBase;
    }

    private String getFactoryMiddle() {
        return XmlUtils.getValueForKey(ConstantUtils.SDK_CFG_CHANNEL_NAME);
    }

    private String getFactoryPrefix() {
        return ConstantUtils.FACTORY_PREFIX;
    }

    private String getFactorySuffix() {
        return ConstantUtils.FACTORY_SUFFIX;
    }

}
