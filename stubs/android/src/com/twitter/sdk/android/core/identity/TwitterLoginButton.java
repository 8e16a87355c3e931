/*
 * Stand-in for the Twitter Kit view com.twitter.sdk.android.core.identity.TwitterLoginButton: a
 * plain Button. It opens no Twitter screen and contacts no server. A click completes the login
 * with the account named by the Java system properties stub.twitter.id (a number) and
 * stub.twitter.name (read on the click): the session becomes TwitterCore's active session and
 * success(Result<TwitterSession>) is posted to the main looper. Without stub.twitter.id (or with a
 * non-numeric one), failure(TwitterException) is posted. The outcome goes to the callback set with
 * setCallback; onActivityResult has nothing to do here.
 */
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        super(context);
        init();
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwitterLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (getText() == null || getText().length() == 0) {
            setText("Log in with Twitter");
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /** The stand-in login needs no activity result; kept for the callers that forward one. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void logIn() {
        final String id = System.getProperty("stub.twitter.id");
        final String name = System.getProperty("stub.twitter.name", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(id, name);
            }
        });
    }

    private void deliver(String id, String name) {
        Callback<TwitterSession> target = callback;
        if (target == null) {
            Log.w("TwitterStandIn", "login finished but no callback is set");
            return;
        }
        long userId;
        try {
            if (id == null || id.trim().isEmpty()) {
                throw new NumberFormatException("stub.twitter.id is not set");
            }
            userId = Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            target.failure(new TwitterException(
                    "Twitter login failed: no stand-in account (" + e.getMessage() + ")", e));
            return;
        }
        TwitterSession session = new TwitterSession(userId, name);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        target.success(new Result<>(session));
    }
}
