/*
 * Stand-in for the Facebook SDK class com.facebook.login.LoginManager. It opens no Facebook
 * screen and contacts no server. A login completes with the account named by the Java system
 * properties stub.facebook.id, stub.facebook.first_name and stub.facebook.last_name (read when
 * the login starts): the current AccessToken and Profile are set and onSuccess(LoginResult) is
 * posted to the main looper. Without stub.facebook.id, onError(FacebookException) is posted.
 * The outcome goes to the callback registered last through registerCallback, looked up when the
 * posted delivery runs, so registering just after logInWithReadPermissions (as the app does) works.
 * No activity result is involved.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    private static final String TAG = "FacebookStandIn";
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        this.callback = null;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (activity != null && !FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity);
        }
        final Set<String> granted = permissions != null
                ? new HashSet<>(permissions) : new HashSet<String>();
        final String id = System.getProperty("stub.facebook.id");
        final String firstName = System.getProperty("stub.facebook.first_name", "");
        final String lastName = System.getProperty("stub.facebook.last_name", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(id, firstName, lastName, granted);
            }
        });
    }

    private void deliver(String id, String firstName, String lastName, Set<String> granted) {
        if (id == null || id.isEmpty()) {
            FacebookCallback<LoginResult> target = callback;
            if (target != null) {
                target.onError(new FacebookException(
                        "Facebook login failed: no stand-in account (stub.facebook.id is not set)"));
            } else {
                Log.w(TAG, "login failed and no callback is registered");
            }
            return;
        }
        AccessToken token = new AccessToken("stub-facebook-token-" + id, "stub-facebook-app", id);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(id, firstName, lastName, (firstName + " " + lastName).trim()));
        FacebookCallback<LoginResult> target = callback;
        if (target != null) {
            target.onSuccess(new LoginResult(token, granted, Collections.<String>emptySet()));
        } else {
            Log.w(TAG, "login succeeded but no callback is registered");
        }
    }
}
