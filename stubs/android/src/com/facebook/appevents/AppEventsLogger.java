/*
 * Stand-in for the Facebook SDK class com.facebook.appevents.AppEventsLogger. No events are sent
 * anywhere; activateApp only remembers the application context for FacebookSdk.
 */
package com.facebook.appevents;

import android.content.Context;

import com.facebook.FacebookSdk;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
    }
}
