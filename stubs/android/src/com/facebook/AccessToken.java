/*
 * Stand-in for the Facebook SDK class com.facebook.AccessToken: the token a stand-in login hands
 * out, naming the signed-in account's user id. The current token is set by a successful login and
 * cleared by LoginManager.logOut().
 */
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;

    public AccessToken(String token, String applicationId, String userId) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + "}";
    }
}
