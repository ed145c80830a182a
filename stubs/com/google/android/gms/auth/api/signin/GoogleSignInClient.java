/* Stand-in for Google Sign-In's client: gives the Intent that starts the sign-in. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /**
     * Opens this app's own ACTION_SIGN_IN handler, not Google's account chooser.
     */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .setPackage(activity.getPackageName())
                .putExtra("requestId", options.requestId)
                .putExtra("requestEmail", options.requestEmail);
    }
}
