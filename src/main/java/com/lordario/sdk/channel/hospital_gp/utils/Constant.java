package com.lordario.sdk.channel.hospital_gp.utils;

/**
 * 常量类
 */
public class Constant {

    // 支付取消
    public static final String LEYO_SDK_PURCHASE_CANCEL = "payment canceled";

    // leyo初始化 appId 为空
    public static final String LEYO_SDK_INIT_APPID_EMPTY = "leyo appId is empty";
    // leyo初始化 secretKey 为空
    public static final String LEYO_SDK_INIT_SECRET_KEY_EMPTY = "leyo secretKey is empty";
    // 获取商品列表结果为null
    public static final String LEYO_SDK_GET_PRODUCT_LIST_IS_NULL = "the returned productList is null";
    // 获取商品列表结果长度为空
    public static final String LEYO_SDK_GET_PRODUCT_LIST_SIZE_IS_EMPTY = "the returned productList size is empty";
    // 将商品列表json转换为对象时出现异常
    public static final String LEYO_SDK_PARSE_PRODUCT_LIST_JSON_ERROR = "parse product list JSON error";

}
