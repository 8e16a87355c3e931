/*
 * Stores and reads one device token in a private SharedPreferences file through a lazily created
 * singleton. getInstance must run before either method because both use the Context it saves, and
 * later calls keep the first Context.
 */
package com.miterex.americana.data;

import android.content.Context;
import android.content.SharedPreferences;

public class UserFirebaseToken {

    private static final String SHARED_PREF_NAME = "FCMSharedPref";
    private static final String TAG_TOKEN = "tagtoken";
    private static UserFirebaseToken mInstance;
    private static Context mCtx;

    private UserFirebaseToken(Context context) {
        mCtx = context;
    }

    public static synchronized UserFirebaseToken getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserFirebaseToken(context);
        }
        return mInstance;
    }

    /**
     * Always returns true, since apply writes asynchronously and reports no outcome.
     */
    public boolean saveDeviceToken(String token) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_TOKEN, token);
        editor.apply();
        return true;
    }

    public String getDeviceToken() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Returns null until a token has been saved.
        return sharedPreferences.getString(TAG_TOKEN, null);
    }

}
