/*
 * Shared string constants: keys read from the sdk_cfg.xml asset, the Unity message target, the
 * parts of the channel factory class name, and the log tag.
 */
package com.lordario.sdk.framework.utils;

public class ConstantUtils {
    /**
     * Asset file that XmlUtils.getXmlContent opens from the app's assets.
     */
    public static final String SDK_CFG_FILE_NAME = "sdk_cfg.xml";
    /**
     * XmlUtils.parseXml gives the parser input only when the file text contains this word
     * anywhere.
     */
    public static final String SDK_CFG_ROOT_NODE_NAME = "configs";
    /**
     * Its configured value becomes the middle of the factory class name that FactoryUtils loads.
     */
    public static final String SDK_CFG_CHANNEL_NAME = "channel_name";
    public static final String SDK_CFG_AF_DEV_KEY = "af_dev_key";
    public static final String SDK_CFG_ADJUST_TOKEN = "adjust_token";
    public static final String SDK_CFG_GOOGLE_UMP_TEST_DEVICE_ID = "google_ump_test_device_id"; // GoogleUmp消息弹窗测试设备ID
    public static final String SDK_CFG_GOOGLE_UMP_USABLE = "google_ump_usable"; // GoogleUmp消息弹窗权限是否可用
    public static final String SDK_CFG_AD_UNIT_ID = "max_ad_unit_id"; // Max广告唯一标识ID
    public static final String SDK_CFG_TEST_AD_UNIT_ID = "max_test_ad_unit_id"; // Max广告测试唯一标识ID
    public static final String SDK_CFG_LEYO_APP_ID = "leyo_app_id"; // Leyo AppId
    public static final String SDK_CFG_LEYO_SECRET_KEY = "leyo_secret_key"; // Leyo SecretKey
    public static final String SDK_CFG_TA_USABLE = "ta_usable"; // TA 是否可用
    public static final String SDK_CFG_TA_SERVER_URL = "ta_server_url"; // TA 日志服务地址
    public static final String SDK_CFG_TA_IS_DEBUG_MODE = "ta_is_debug_mode"; // TA 是否开启debug模式
    public static final String SDK_CFG_TA_APP_ID = "ta_app_id"; // TA 服务id
    /**
     * Default target of the one-argument UnityCallbackUtils.sendMessage: this game object and
     * method receive the message.
     */
    public static final String UNITY_GAME_OBJECT_NAME = "UGlobalGameObject";
    public static final String UNITY_FUNCTION_NAME = "OnAndroidMessage";
    /**
     * The factory class name is prefix + channel_name + suffix. For example, channel foo gives
     * com.lordario.sdk.channel.foo.Factory.
     */
    public static final String FACTORY_PREFIX = "com.lordario.sdk.channel.";
    public static final String FACTORY_SUFFIX = ".Factory";
    /**
     * Tag on every LogUtils debug line.
     */
    public static final String TAG = "sdk_logger";
}
