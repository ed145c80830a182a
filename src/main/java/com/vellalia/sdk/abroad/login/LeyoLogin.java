/*
 * Picks a login route by type, and every successful route ends in LeyoGameServerLogin so that the
 * caller's LeyoLoginCallback receives the game-server result. Type 1 sends the device id straight
 * to the server. Type 2 reuses a logged-in Facebook session or starts Facebook login. Type 4
 * starts Google sign-in. Third-party results pass through mLeyoThirdPartyLoginCallback, which
 * forwards the account id to the game server or reports failure as -1.
 */
package com.vellalia.sdk.abroad.login;

import android.app.Activity;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.login.callback.LeyoThirdPartyLoginCallback;
import com.vellalia.sdk.abroad.utils.UidUtils;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

public class LeyoLogin {
    public static volatile LeyoLogin instance;
    private LeyoLoginCallback mLeyoLoginCallback;

    private Activity mActivity;

    public static LeyoLogin getInstance() {
        if (null == instance) {
            synchronized (LeyoLogin.class) { // 加锁
                if (instance == null) {
                    instance = new LeyoLogin();
                }
            }
        }

        return instance;
    }

    public void login(Activity activity, int loginType, LeyoLoginCallback leyoLoginCallback) {
        // Fails fast with -1 before touching any stored state when the SDK has not been
        // initialised.
        if (!LeyoGameSDK.getInstance().isInit()) {
            LeyoLogUtil.logE("LeyoGameSDK not init");
            if (leyoLoginCallback != null) {
                leyoLoginCallback.onLoginFailed(-1,"LeyoGameSDK not init");
            }
            return;
        }

        mActivity = activity;
        // Kept in fields because third-party results arrive later and need this activity and
        // callback to continue.
        mLeyoLoginCallback = leyoLoginCallback;
        LeyoLogUtil.logI("LeyoLogin login loginType: " + loginType);
        // 1: device id, 2: Facebook, 4: Google
        if (loginType == 1) {
            LeyoGameServerLogin.getInstance().login(mActivity, UidUtils.getUid(mActivity),leyoLoginCallback);
        } else if (loginType == 2){
            if (LeyoFacebookLogin.getInstance().isLogged()) {
                LeyoGameServerLogin.getInstance().login(mActivity, LeyoFacebookLogin.getInstance().getUserId(), leyoLoginCallback);
            } else {
                LeyoFacebookLogin.getInstance().login(mActivity, mLeyoThirdPartyLoginCallback);
            }
        } else if (loginType == 4) {
            LeyoGoogleLogin.getInstance().login(mActivity, mLeyoThirdPartyLoginCallback);
        }
    }

    /**
     * Shared by the Facebook and Google routes. It reads mActivity and mLeyoLoginCallback at the
     * time the result arrives, so a newer login call redirects an older pending result.
     */
    private final LeyoThirdPartyLoginCallback mLeyoThirdPartyLoginCallback = new LeyoThirdPartyLoginCallback() {
        @Override
        public void onLoginSuccess(String userId) {
            LeyoLogUtil.logI("LeyoLogin onLoginSuccess userId: " + userId);
            LeyoGameServerLogin.getInstance().login(mActivity, userId, mLeyoLoginCallback);
        }

        @Override
        public void onLoginFailed(String errorMsg) {
            LeyoLogUtil.logE("LeyoLogin onLoginFailed: " + errorMsg);
            if (mLeyoLoginCallback != null) {
                mLeyoLoginCallback.onLoginFailed(-1,errorMsg);
            }
        }
    };
}
