/* Stand-in for Google Sign-In's account. */
package com.google.android.gms.auth.api.signin;

/**
 * Only the id; the real account also gives email, name and tokens.
 */
public class GoogleSignInAccount {
    private final String id;

    GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
