/*
 * Stand-in for the Twitter Kit class com.twitter.sdk.android.core.Callback (Twitter Kit is not
 * served by any registry): the outcome of a Twitter login.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
