/*
 * Stand-in for the Twitter Kit class com.twitter.sdk.android.core.TwitterSession: the signed-in
 * Twitter user (id and screen name) of a stand-in login.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final long userId;
    private final String userName;

    public TwitterSession(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
