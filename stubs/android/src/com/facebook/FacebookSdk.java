/*
 * Stand-in for the Facebook SDK class com.facebook.FacebookSdk. It contacts no server: it only
 * remembers the application context. getApplicationContext() works before sdkInitialize (the app
 * calls FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext())): it returns the process's
 * current Application (android.app.ActivityThread.currentApplication(), via reflection) when that
 * is available, else the context given to sdkInitialize (LoginButton and LoginManager also hand
 * theirs in).
 */
package com.facebook;

import android.content.Context;

import java.lang.reflect.Method;

public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            applicationContext = app != null ? app : context;
        }
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static Context getApplicationContext() {
        Context current = currentApplication();
        if (current != null) {
            return current;
        }
        return applicationContext;
    }

    private static Context currentApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentApplication");
            return (Context) method.invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }
}
