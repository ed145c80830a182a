/*
 * Wraps the Facebook SDK sign-in as a lazily created singleton that reports the signed-in
 * account's user id to one LeyoThirdPartyLoginCallback. The constructor registers a single
 * listener on the shared LoginManager. login stores the caller's callback and starts the
 * read-permission flow. The outcome arrives only once the host forwards its activity result to
 * onActivityResult. The token checks read the SDK's current access token directly.
 */
package com.vellalia.sdk.abroad.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoThirdPartyLoginCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.util.Collections;

/**
 * Facebook login. The result arrives through onActivityResult, which CoreManager forwards.
 */
public class LeyoFacebookLogin {
    private static LeyoFacebookLogin instance;
    /**
     * Created once per instance. This same manager must get both the registration below and every
     * forwarded activity result, or the listener never fires.
     */
    private final CallbackManager mCallbackManager = CallbackManager.Factory.create();
    /**
     * Each login call replaces this, so only the latest caller hears the outcome of a flow.
     */
    private LeyoThirdPartyLoginCallback mLeyoThirdPartyLoginCallback;

    /**
     * Registered once here rather than on each login, so repeated login calls do not stack
     * listeners.
     */
    private LeyoFacebookLogin() {
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LeyoLogUtil.logI("Facebook Login --->>> success");
                if (mLeyoThirdPartyLoginCallback != null) mLeyoThirdPartyLoginCallback.onLoginSuccess(loginResult.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                if (mLeyoThirdPartyLoginCallback != null) mLeyoThirdPartyLoginCallback.onLoginFailed("Facebook Login --->>> login cancel");
            }

            @Override
            public void onError(FacebookException error) {
                if (mLeyoThirdPartyLoginCallback != null) mLeyoThirdPartyLoginCallback.onLoginFailed("Facebook Login --->>> login failed: " + error.getMessage());
            }
        });
    }

    public static LeyoFacebookLogin getInstance() {
        if (instance == null)
            instance = new LeyoFacebookLogin();
        return instance;
    }

    /**
     * True while a Facebook access token that has not expired is held.
     */
    public boolean isLogged() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    public String getUserId() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Returns an empty string, not null, when no token is held. An expired token still yields
        // its id.
        return accessToken == null ? "" : accessToken.getUserId();
    }

    public void login(Activity activity, LeyoThirdPartyLoginCallback leyoThirdPartyLoginCallback) {
        mLeyoThirdPartyLoginCallback = leyoThirdPartyLoginCallback;
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
