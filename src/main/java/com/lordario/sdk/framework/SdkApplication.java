/*
 * Application subclass that loads the SDK config, starts attribution and analytics, and reports to
 * the SDK when the app moves between background and foreground. attachBaseContext parses the
 * config XML, so XmlUtils values exist before onCreate runs the two init calls. The lifecycle
 * callback counts started activities to decide when the app has left or returned to the
 * foreground.
 */
package com.lordario.sdk.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.lordario.sdk.framework.utils.FactoryUtils;
import com.lordario.sdk.framework.utils.LogUtils;
import com.lordario.sdk.framework.utils.XmlUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class SdkApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Parsed here, at the earliest point with a Context, so the init calls in onCreate can
        // already read configured values.
        XmlUtils.parseConfigXml(base);

        MultiDex.install(this);
    }

    // SafeDK hook holding the original onCreate body
    public static void safedk_SdkApplication_onCreate(SdkApplication application) {
        // super.onCreate runs first, through a private helper, because a static method cannot call
        // super directly.
        application.superOnCreate();

        FactoryUtils.getInstance().getFactoryBase().getSdk().initAdjust(application);
        FactoryUtils.getInstance().getFactoryBase().getSdk().initTA(application);

        // 注册activity生命周期回调
        application.registerActivityLifecycleCallbacks(application.mActivityLifecycleCallbacks);
    }

    @Override
    public void onCreate() {
        // Logs, lets DexBridge run its pre-create step, then does the real work in the static
        // method.
        Logger.d("SafeDK|SafeDK: App> Lcom/lordario/sdk/framework/SdkApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedk_SdkApplication_onCreate(this);
    }

    /**
     * Exists only so the static onCreate body can reach Application.onCreate.
     */
    private void superOnCreate() {
        super.onCreate();
    }

    /**
     * Count of started activities not yet stopped. 0 means none are visible.
     */
    private int mActivityCount = 0;
    private boolean isAppBackground=false;

    Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks
            = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStarted(Activity activity) {
            mActivityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Only the first resume after a background transition calls enterForeground. Moving
            // between activities never fires it: B starts before A stops, so the count goes 1→2→1
            // and never reaches 0.
            if(isAppBackground){
                LogUtils.log("App从后台进入前台");
                FactoryUtils.getInstance().getFactoryBase().getSdk().enterForeground();
                isAppBackground = false;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Example: pressing home takes the count from 1 to 0, so enterBackground fires and the
            // flag is set. On return, onActivityStarted makes it 1 and onActivityResumed fires
            // enterForeground.
            mActivityCount--;
            if(mActivityCount == 0){
                LogUtils.log("App从前台进入后台");
                FactoryUtils.getInstance().getFactoryBase().getSdk().enterBackground();
                isAppBackground = true;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };


}
