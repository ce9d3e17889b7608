/*
 * Stand-in for the Facebook SDK's AccessToken: the Facebook account that the run signed in
 * (its user id and e-mail), or none.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken = null;

    private final String userId;
    private final String email;

    public AccessToken(String userId, String email) {
        this.userId = userId;
        this.email = email;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    String getEmail() {
        return email;
    }
}
