/*
 * Stand-in for the YouTube Android Player API enum
 * com.google.android.youtube.player.YouTubeInitializationResult. The stand-in player always
 * initializes, so only the app's failure path would use these. getErrorDialog returns a plain
 * AlertDialog naming the error.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS,
    INTERNAL_ERROR,
    UNKNOWN_ERROR,
    SERVICE_MISSING,
    SERVICE_VERSION_UPDATE_REQUIRED,
    SERVICE_DISABLED,
    SERVICE_INVALID,
    ERROR_CONNECTING_TO_SERVICE,
    NETWORK_ERROR,
    DEVELOPER_KEY_INVALID;

    /** True for the errors a user can fix (install, update or enable the YouTube service). */
    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING || this == SERVICE_VERSION_UPDATE_REQUIRED
                || this == SERVICE_DISABLED;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("YouTube")
                .setMessage("The YouTube player is not available: " + name())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
