/*
 * Single entry point the game calls for every SDK feature: ads, payment, login and binding, cloud
 * saves, redeem codes, configs, notices and analytics. Most methods store the caller's listener in
 * a field for that request kind, then forward the request to the factory's sdk, user or purchase
 * component. The stored listeners are exposed through getters. Each kind has one field, so a new
 * request replaces the previous listener. When factoryBase is null, the forwarding methods return
 * at once (boolean ones return false) and store no listener.
 */
package com.lordario.sdk.framework;

import android.app.Activity;
import android.content.Intent;

import com.lordario.sdk.framework.base.IFactoryBase;
import com.lordario.sdk.framework.listener.IAuthBindChangedListener;
import com.lordario.sdk.framework.listener.IAuthBindListener;
import com.lordario.sdk.framework.listener.IAuthBindQueryListener;
import com.lordario.sdk.framework.listener.IAuthLoginListener;
import com.lordario.sdk.framework.listener.IGameDataDeleteListener;
import com.lordario.sdk.framework.listener.IGameDataRequestListener;
import com.lordario.sdk.framework.listener.IGameDataRequestVersionListener;
import com.lordario.sdk.framework.listener.IGameDataUploadListener;
import com.lordario.sdk.framework.listener.IGetCommonConfigsListener;
import com.lordario.sdk.framework.listener.IMaxRewardAdsListener;
import com.lordario.sdk.framework.listener.IPurchaseInitializeListener;
import com.lordario.sdk.framework.listener.IPurchasePayListener;
import com.lordario.sdk.framework.listener.IPurchaseProductListListener;
import com.lordario.sdk.framework.listener.IPurchaseQueryOrderListener;
import com.lordario.sdk.framework.listener.IPurchaseReplenishOrderListener;
import com.lordario.sdk.framework.listener.IRedeemCodeSwitchListener;
import com.lordario.sdk.framework.listener.IRequestActivityDataListener;
import com.lordario.sdk.framework.listener.IRequestNoticeListener;
import com.lordario.sdk.framework.listener.ISdkInitializeListener;
import com.lordario.sdk.framework.listener.IUseRedeemCodeListener;
import com.lordario.sdk.framework.utils.ActivityUtils;
import com.lordario.sdk.framework.utils.DeviceInfoUtils;
import com.lordario.sdk.framework.utils.FactoryUtils;
import com.lordario.sdk.framework.utils.LogUtils;
import com.lordario.sdk.framework.utils.notch.NotchScreenUtils;

/**
 * SDK管理类
 */
public class SdkManager {

    /**
     * Fetched once, when the singleton is built, so a factory set up later is never seen. Null
     * here turns every guarded method into a no-op.
     */
    final private IFactoryBase factoryBase;

    /**
     * Each listener field holds only the most recent listener for its request kind. It is
     * overwritten, not queued, and nothing in this class clears it.
     */
    private ISdkInitializeListener sdkInitializeListener;           // sdk初始化回调接口

    private IMaxRewardAdsListener maxRewardAdsListener;             // max激励广告回调接口

    private IPurchaseInitializeListener purchaseInitializeListener; // sdk支付初始化回调接口
    private IPurchaseProductListListener purchaseProductListListener;   // sdk支付商品列表回调接口
    private IPurchasePayListener purchasePayListener;               // sdk支付支付回调接口
    private IPurchaseQueryOrderListener purchaseQueryOrderListener; // sdk支付查询订单回调接口
    private IPurchaseReplenishOrderListener purchaseReplenishOrderListener; // sdk支付补单回调接口

    private IAuthLoginListener loginListener;   // 登录回调接口
    private IAuthBindListener bindListener;     // 绑定回调接口
    private IAuthBindQueryListener bindQueryListener;               // 绑定查询回调接口
    private IAuthBindChangedListener bindChangedListener;           // 绑定变更查询接口

    private IGetCommonConfigsListener getCommonConfigsListener;     // 获取公共配置接口

    private IGameDataUploadListener gameDataUploadListener;         // 游戏服务端存储上传接口
    private IGameDataRequestListener gameDataRequestListener;       // 游戏服务端存储请求接口
    private IGameDataDeleteListener gameDataDeleteListener;         // 游戏服务端存储删除接口
    private IGameDataRequestVersionListener gameDataRequestVersionListener; // 游戏服务端存储请求版本接口

    private IRedeemCodeSwitchListener redeemCodeSwitchListener;     // 礼包码开关接口
    private IUseRedeemCodeListener useRedeemCodeListener;           // 使用礼包码接口

    private IRequestActivityDataListener requestActivityDataListener;   // 请求运营活动数据接口

    private IRequestNoticeListener requestNoticeListener;       // 请求公告接口

    /**
     * volatile so the double-checked locking in getInstance never exposes a half-built object.
     */
    private volatile static SdkManager instance;

    /**
     * Runs on the first getInstance call, so FactoryUtils must already have its factory by then,
     * or factoryBase stays null for the life of the process.
     */
    private SdkManager() {
        factoryBase = FactoryUtils.getInstance().getFactoryBase();
    }

    /**
     * Double-checked locking: the outer check skips the lock after creation, and the inner one
     * prevents two instances when two threads race.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化SDK
     * @param activity 游戏启动Activity
     * @param sdkLog 是否开启SDK日志
     * @param listener 回调接口
     */
    public void initSDK(Activity activity, boolean sdkLog, ISdkInitializeListener listener) {
        // With no factory this returns before the log flag and current activity are set, and the
        // listener is never stored.
        if (factoryBase == null) {
            return;
        }
        // 设置是否打印日志
        LogUtils.setLogEnabled(sdkLog);
        // 设置当前Activity
        ActivityUtils.getInstance().setCurrentActivity(activity);

        // Stored before init is called, so a callback raised during init can already find it
        // through getSdkInitializeListener.
        sdkInitializeListener = listener;

        // The activity passed here is also kept as the current activity, and the notch methods
        // read it from there.
        factoryBase.getSdk().init(activity, sdkLog);
    }

    /**
     * 当前设备是否存在刘海屏
     * @return 是否是刘海屏
     */
    public boolean isNotchScreen() {
        // Reads the window of the activity stored by initSDK, so call this only after initSDK.
        // There is no factoryBase guard.
        return NotchScreenUtils.getInstance().isNotchScreen(ActivityUtils.getInstance().getCurrentActivity().getWindow());
    }
    /**
     * 当前设备刘海屏的高度
     * @return 刘海屏高度
     */
    public int getNotchScreenHeight() {
        // Same precondition as isNotchScreen: the current activity from initSDK supplies the
        // window that is measured.
        return NotchScreenUtils.getInstance().getNotchScreenHeight(ActivityUtils.getInstance().getCurrentActivity().getWindow());
    }

    /**
     * 设置创角时间戳, 创角后调用
     * @param roleTimestamp 创角时间戳
     */
    public void setCreateRoleTimestamp(long roleTimestamp) {
        // Same null-factory guard as the other forwarding methods. Meant to be called after a
        // character is created.
        if (factoryBase == null) {
            return;
        }
        factoryBase.getUser().setCreateRoleTimestamp(roleTimestamp);
    }

    /**
     * 设置剪切板粘贴文本
     * @param     text 文本
     */
    public void setClipboard(String text) {
        // Calls DeviceInfoUtils directly, with no factory check, so the clipboard helpers work
        // even when factoryBase is null.
        DeviceInfoUtils.getInstance().setClipboard(text);
    }

    /**
     * 获取剪切板粘贴文本
     * @return    文本字符串
     */
    public String getClipboard() {
        return DeviceInfoUtils.getInstance().getClipboard();
    }

    /**
     * 是否为模拟器
     * @return    是否为模拟器
     */
    public boolean isEmulator() {
        // Device checks go straight to DeviceInfoUtils and do not depend on initSDK or the
        // factory.
        return DeviceInfoUtils.getInstance().isEmulator();
    }

    /**
     * 是否为多开
     * @return    是否为多开
     */
    public boolean isMultiInstance() {
        return DeviceInfoUtils.getInstance().isMultiInstance();
    }

    /**
     * 打点上报
     */
    public void track(String eventName, String jsonParam) {
        // jsonParam passes through as a raw string, and the sdk component interprets it. No
        // listener is stored.
        if (factoryBase == null) {
            return;
        }
        factoryBase.getSdk().track(eventName, jsonParam);
    }

    /**
     * 设置日志打印开启
     */
    public void setLogEnable(boolean sdkLog) {
        // Toggles the same flag initSDK sets and can be called at any time, including before
        // initSDK.
        LogUtils.setLogEnabled(sdkLog);
    }

    // max激励广告

    /**
     * 激励广告是否准备好
     */
    public boolean rewardAdsIsReady() {
        // Returns false when there is no factory, so a caller gating playRewardAd on this never
        // plays.
        if (factoryBase == null) {
            return false;
        }
        return factoryBase.getSdk().isRewardAdsReady();
    }

    /**
     * 加载激励广告
     */
    public void loadRewardAd() {
        if (factoryBase == null) {
            return;
        }
        // Returns nothing. Call rewardAdsIsReady to learn whether loading finished.
        factoryBase.getSdk().loadRewardAd();
    }

    /**
     * 播放激励广告
     * @param     scene 标识符
     * @param     listener 回调接口
     */
    public void playRewardAd(String scene, IMaxRewardAdsListener listener) {
        if (factoryBase == null) {
            return;
        }
        // The listener is stored before play starts, so any callback finds it. Each play call
        // replaces the previous play's listener.
        maxRewardAdsListener = listener;
        factoryBase.getSdk().playRewardAd(scene);
    }

    // sdk支付

    /**
     * sdk支付初始化
     */
    public void initPay(Activity activity,
                        IPurchaseInitializeListener listener) {
        if (factoryBase == null) {
            return;
        }
        // Stores the payment-init listener, then forwards the activity to the purchase component.
        purchaseInitializeListener = listener;
        factoryBase.getPurchase().init(activity);
    }

    /**
     * 拉取商品信息列表
     * @param productIds  商品ID
     * @param listener    回调接口
     */
    public void pullProductInfoList(String productIds,
                                    IPurchaseProductListListener listener) {
        if (factoryBase == null) {
            return;
        }
        purchaseProductListListener = listener;
        // productIds is one string here but an array in purchase. How this string is split is up
        // to the purchase component.
        factoryBase.getPurchase().getProductList(productIds);
    }

    /**
     * 购买商品
     * @param productIds  商品参数
     * @param listener    回调接口
     */
    public void purchase(String[] productIds,
                         IPurchasePayListener listener) {
        if (factoryBase == null) {
            return;
        }
        purchasePayListener = listener;
        // Starting a second purchase before the first answers replaces purchasePayListener.
        factoryBase.getPurchase().pay(productIds);
    }

    /**
     * 检查未完成的订单
     * @param     listener 回调接口
     */
    public void checkUnfinishedOrder(IPurchaseQueryOrderListener listener) {
        if (factoryBase == null) {
            return;
        }
        purchaseQueryOrderListener = listener;
        // Queries orders that are still open. The result is expected through the stored
        // purchaseQueryOrderListener.
        factoryBase.getPurchase().queryOrder();
    }

    /**
     * 补单
     * @param     listener 回调接口
     */
    public void replenishOrder(String notifyDataStr,
                               String platform,
                               IPurchaseReplenishOrderListener listener) {
        if (factoryBase == null) {
            return;
        }
        purchaseReplenishOrderListener = listener;
        // notifyDataStr and platform pass through unchanged. This class does not validate them.
        factoryBase.getPurchase().replenishOrder(notifyDataStr, platform);
    }

    // 反馈

    /**
     * 发送反馈
     */
    public void sendFeedback(String jsonParam) {
        if (factoryBase == null) {
            return;
        }
        // No listener: feedback is sent with no result returned to the caller.
        factoryBase.getSdk().sendFeedback(jsonParam);
    }

    // 授权登录

    /**
     * 授权登录
     */
    public void login(String jsonParam,
                      IAuthLoginListener listener) {
        if (factoryBase == null) {
            return;
        }
        // jsonParam passes through unchanged to the user component. The result listener is kept in
        // loginListener.
        loginListener = listener;
        factoryBase.getUser().login(jsonParam);
    }

    /**
     * 授权绑定
     */
    public void bind(String jsonParam,
                      IAuthBindListener listener) {
        if (factoryBase == null) {
            return;
        }

        bindListener = listener;
        // Same pattern as login: store bindListener, then forward jsonParam.
        factoryBase.getUser().bind(jsonParam);
    }

    /**
     * 绑定查询
     */
    public void bindQuery(IAuthBindQueryListener listener) {
        if (factoryBase == null) {
            return;
        }

        bindQueryListener = listener;
        // Takes no input. The stored listener is the only way a result comes back.
        factoryBase.getUser().bindQuery();
    }

    /**
     * 绑定状态变更查询
     */
    public void bindChange(IAuthBindChangedListener listener) {
        if (factoryBase == null) {
            return;
        }

        bindChangedListener = listener;
        // Stores bindChangedListener, then asks the user component to check for binding changes.
        factoryBase.getUser().bindChange();
    }

    // 获取公共配置

    /**
     * 获取公共配置
     */
    public void getCommonConfigs(String configKey,
                                 String jsonParam,
                                 IGetCommonConfigsListener listener) {
        if (factoryBase == null) {
            return;
        }

        getCommonConfigsListener = listener;
        // Goes to the sdk component, not the user component, with configKey and jsonParam
        // unchanged.
        factoryBase.getSdk().getCommonConfigs(configKey, jsonParam);
    }

    // 游戏服务端存储

    /**
     * 上传
     */
    public void uploadGameData(String jsonParam,
                               String roleId,
                               String version,
                               IGameDataUploadListener listener) {
        if (factoryBase == null) {
            return;
        }

        gameDataUploadListener = listener;
        // roleId and version pass through together with the data so the user component can tag the
        // upload.
        factoryBase.getUser().uploadGameData(jsonParam, roleId, version);
    }

    /**
     * 请求
     */
    public void requestGameData(String jsonParam,
                                String roleId,
                                int index,
                                IGameDataRequestListener listener) {
        if (factoryBase == null) {
            return;
        }

        gameDataRequestListener = listener;
        // index passes through unchanged. Its meaning is set by the user component.
        factoryBase.getUser().requestGameData(jsonParam, roleId, index);
    }

    /**
     * 删除
     */
    public void deleteGameData(String jsonParam,
                               IGameDataDeleteListener listener) {
        if (factoryBase == null) {
            return;
        }

        gameDataDeleteListener = listener;
        // Only jsonParam is forwarded. Unlike upload and request, no roleId is passed.
        factoryBase.getUser().deleteGameData(jsonParam);
    }

    /**
     * 请求版本号
     */
    public void requestGameDataVersion(String jsonParam,
                                       String roleId,
                                       int index,
                                       IGameDataRequestVersionListener listener) {
        if (factoryBase == null) {
            return;
        }

        gameDataRequestVersionListener = listener;
        // Same arguments as requestGameData, but the result is kept for
        // gameDataRequestVersionListener.
        factoryBase.getUser().requestGameDataVersion(jsonParam, roleId, index);
    }

    // 礼包码

    /**
     * 礼包码开关
     */
    public void getRedeemCodeSwitch(IRedeemCodeSwitchListener listener) {
        if (factoryBase == null) {
            return;
        }

        redeemCodeSwitchListener = listener;
        // Asks whether redeem codes are enabled. The answer goes to redeemCodeSwitchListener.
        factoryBase.getUser().redeemCodeSwitch();
    }

    /**
     * 使用礼包码
     */
    public void useRedeemCode(String redeemCode,
                              String jsonParam,
                              IUseRedeemCodeListener listener) {
        if (factoryBase == null) {
            return;
        }

        useRedeemCodeListener = listener;
        // Both the code and jsonParam go to the user component unchanged.
        factoryBase.getUser().useRedeemCode(redeemCode, jsonParam);
    }

    /**
     * 设置用户属性
     * @param     propertiesString 属性 json string
     * @param     type add,set,setOnce
     */
    public void setUserProperties(String propertiesString, String type) {
        if (factoryBase == null) {
            return;
        }
        // No listener and no return value. The JSON string and type go unchanged to the user
        // component.
        factoryBase.getUser().setUserProperties(propertiesString, type);
    }

    /**
     * 设置公共事件属性
     * @param     propertiesString 属性 json string
     */
    public void setSuperProperties(String propertiesString) {
        if (factoryBase == null) {
            return;
        }
        // Forwards the raw JSON string. Parsing happens in the user component.
        factoryBase.getUser().setSuperProperties(propertiesString);
    }

    /**
     * SDK替换掉退出游戏时, 应该调用此方法
     * @param     gameId gameId
     * @param     uid uid
     * @param     serverId serverId
     * @param     roleId roleId
     */
    public void exitGame(String gameId, String uid, String serverId, String roleId) {
        // No factory check: this goes straight to DeviceInfoUtils with the four ids unchanged.
        DeviceInfoUtils.getInstance().exitGame(gameId, uid, serverId, roleId);
    }

    // 网页评论

    /**
     * 网页评论
     * @param     showReviewPopup 是否显示评论弹窗
     * @param     productId PRODUCT ID
     * @param     callbackType 回调类型
     * @param     utmSource 跳转地址参数
     */
    public void storeReview(boolean showReviewPopup, String productId, String callbackType, String utmSource) {
        if (factoryBase == null)
            return;
        // No listener is stored. All four arguments pass through to the sdk component.
        factoryBase.getSdk().storeReview(showReviewPopup, productId, callbackType, utmSource);
    }

    /**
     * 运营活动数据
     * @param     reviewPath 评论链接
     * @param     callbackType 回调类型
     * @param     activityName 路由参数
     * @param     listener 回调接口
     */
    public void requestActivityData(String reviewPath, String callbackType, String activityName, IRequestActivityDataListener listener) {
        if (factoryBase == null) {
            return;
        }

        requestActivityDataListener = listener;
        // The three strings pass through unchanged. The result goes to
        // requestActivityDataListener.
        factoryBase.getSdk().requestActivityData(reviewPath, callbackType, activityName);
    }

    /**
     * 请求公告
     * @param     gameId gameId
     * @param     language 语言
     * @param     listener 回调接口
     */
    public void requestNotice(String gameId, String language, IRequestNoticeListener listener) {
        if (factoryBase == null) {
            return;
        }

        requestNoticeListener = listener;
        // Stores requestNoticeListener, then asks the sdk component for the notice for this game
        // and language.
        factoryBase.getSdk().requestNotice(gameId, language);
    }

    /**
     * 用户个人信息设置按钮是否可用
     */
    public boolean privacySettingsButtonEnabled() {
        if (factoryBase == null) {
            return false;
        }
        // Returns false when there is no factory, so the privacy button stays off.
        return factoryBase.getSdk().privacySettingsButtonEnabled();
    }
    /**
     * 展示个人信息设置选项
     */
    public void showPrivacyUpdateOption() {
        if (factoryBase == null) {
            return;
        }
        // Opens the privacy option through the sdk component. It returns nothing and stores no
        // listener.
        factoryBase.getSdk().showPrivacyUpdateOption();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (factoryBase == null) {
            return;
        }
        // The game's activity must forward its own onActivityResult here, or the sdk component
        // never sees results from activities it started.
        factoryBase.getSdk().onActivityResult(requestCode, resultCode, data);
    }

    public void onResume(){
        if (factoryBase == null) {
            return;
        }
        // Lifecycle methods from the game activity are forwarded one to one. Without a factory
        // they are dropped.
        factoryBase.getSdk().onResume();
    }

    public void onPause(){
        if (factoryBase == null) {
            return;
        }
        factoryBase.getSdk().onPause();
    }

    public void onDestroy(){
        if (factoryBase == null) {
            return;
        }
        factoryBase.getSdk().onDestroy();
    }

    /**
     * Each getter returns null until the matching request method has run once with a factory
     * present.
     */
    public ISdkInitializeListener getSdkInitializeListener() {
        return sdkInitializeListener;
    }

    public IMaxRewardAdsListener getMaxRewardAdsListener() {
        return maxRewardAdsListener;
    }

    public IPurchaseInitializeListener getPurchaseInitializeListener() {
        return purchaseInitializeListener;
    }

    public IPurchaseProductListListener getPurchaseProductListListener() {
        return purchaseProductListListener;
    }

    public IPurchasePayListener getPurchasePayListener() {
        return purchasePayListener;
    }

    public IPurchaseQueryOrderListener getPurchaseQueryOrderListener() {
        return purchaseQueryOrderListener;
    }

    public IPurchaseReplenishOrderListener getPurchaseReplenishOrderListener() {
        return purchaseReplenishOrderListener;
    }

    public IAuthLoginListener getLoginListener() {
        return loginListener;
    }

    public IAuthBindListener getBindListener() {
        return bindListener;
    }

    public IAuthBindQueryListener getBindQueryListener() {
        return bindQueryListener;
    }

    public IAuthBindChangedListener getBindChangedListener() {
        return bindChangedListener;
    }

    public IGetCommonConfigsListener getCommonConfigsListener() {
        return getCommonConfigsListener;
    }

    public IGameDataUploadListener getGameDataUploadListener() {
        return gameDataUploadListener;
    }

    public IGameDataRequestListener getGameDataRequestListener() {
        return gameDataRequestListener;
    }

    public IGameDataDeleteListener getGameDataDeleteListener() {
        return gameDataDeleteListener;
    }

    public IGameDataRequestVersionListener getGameDataRequestVersionListener() {
        return gameDataRequestVersionListener;
    }

    public IRedeemCodeSwitchListener getRedeemCodeSwitchListener() {
        return redeemCodeSwitchListener;
    }

    public IUseRedeemCodeListener getUseRedeemCodeListener() {
        return useRedeemCodeListener;
    }

    public IRequestActivityDataListener getRequestActivityDataListener() {
        return requestActivityDataListener;
    }

    public IRequestNoticeListener getRequestNoticeListener() {
        return requestNoticeListener;
    }

}
