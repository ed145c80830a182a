/* Stand-in for the Facebook SDK's AccessToken: the signed-in user's id and its expiry. */
package com.facebook;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String userId;
    private final long expiresAtMillis;

    public AccessToken(String userId, long expiresAtMillis) {
        this.userId = userId;
        this.expiresAtMillis = expiresAtMillis;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * The token is kept in memory only, while the Facebook SDK also caches it for later launches.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }
}
