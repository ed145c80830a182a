/*
 * Runs Google Sign-In for the account id and email, and reports the Google account id or a failure
 * message to a LeyoThirdPartyLoginCallback. login starts the sign-in activity. The host activity
 * must forward its onActivityResult here, because the outcome is handled only for request code
 * RC_SIGN_IN. Only the latest callback is kept, so overlapping logins all report to the last
 * caller.
 */
package com.vellalia.sdk.abroad.login;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.vellalia.sdk.abroad.login.callback.LeyoThirdPartyLoginCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.safedk.android.utils.Logger;

public class LeyoGoogleLogin {
    /**
     * Matched in onActivityResult; results carrying any other request code are ignored.
     */
    private static final int RC_SIGN_IN = 233333;
    private static final String TAG = "WarriorGoogleLogin";
    private LeyoThirdPartyLoginCallback mLeyoThirdPartyLoginCallback;
    /**
     * Created on first use without locking.
     */
    private static LeyoGoogleLogin instance;
    private boolean isInit = false;

    public LeyoGoogleLogin() {
    }

    public static LeyoGoogleLogin getInstance() {
        if (instance == null)
            instance = new LeyoGoogleLogin();
        return instance;
    }

    // 登录
    public void login(Activity activity, LeyoThirdPartyLoginCallback leyoThirdPartyLoginCallback) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestEmail()
                .build();

        // Stored before launching because the outcome arrives later, in onActivityResult, and not
        // from this call.
        mLeyoThirdPartyLoginCallback = leyoThirdPartyLoginCallback;

        safedk_Activity_startActivityForResult(activity,
                GoogleSignIn.getClient(activity, gso).getSignInIntent(), RC_SIGN_IN);
    }

    // 登录返回
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            LeyoLogUtil.logI("Google Login --->>> resultCode: " + resultCode);
            // A cancel, an OK and any other result code each map to a separate path, and only
            // RESULT_OK reads the intent data.
            if (resultCode == Activity.RESULT_CANCELED) {
                if(mLeyoThirdPartyLoginCallback != null) mLeyoThirdPartyLoginCallback.onLoginFailed("Google Login --->>> sign cancel");
            } else if (resultCode == Activity.RESULT_OK) {
                handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
            } else {
                if(mLeyoThirdPartyLoginCallback != null) mLeyoThirdPartyLoginCallback.onLoginFailed("Google Login --->>> sign failed");
            }
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in did not succeed, and its status code is
            // put into the failure message.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                // Only the account id is passed on; the requested email is not forwarded.
                if(mLeyoThirdPartyLoginCallback != null) mLeyoThirdPartyLoginCallback.onLoginSuccess(account.getId());
            } else {
                if(mLeyoThirdPartyLoginCallback != null) mLeyoThirdPartyLoginCallback.onLoginFailed("Google Login --->>> account is null");
            }
        } catch (ApiException e) {
            if(mLeyoThirdPartyLoginCallback != null) mLeyoThirdPartyLoginCallback.onLoginFailed("Google Login --->>> signInResult failed code: " + e.getStatusCode());
        }
    }

    public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // With a null intent nothing is launched, so neither callback method ever fires for that
        // login.
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
