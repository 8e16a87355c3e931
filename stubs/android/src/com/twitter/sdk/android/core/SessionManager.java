/*
 * Stand-in for the Twitter Kit interface com.twitter.sdk.android.core.SessionManager: keeps the
 * active session (set by a successful stand-in login).
 */
package com.twitter.sdk.android.core;

public interface SessionManager<T> {

    T getActiveSession();

    void setActiveSession(T session);

    void clearActiveSession();
}
