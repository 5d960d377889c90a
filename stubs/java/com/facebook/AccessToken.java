/*
 * Stand-in for the Facebook SDK's AccessToken: Facebook sign-in can't be had here. The host (or a
 * test) sets the current token of the Facebook user it has signed in.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
