/* Stand-in for the YouTube Android Player API (not served by any registry): why a player could not
 * be made. Nothing a user does makes the YouTube service appear here, so no error is recoverable. */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Reasons an initialization fails.
 */
public enum YouTubeInitializationResult {

    /** The YouTube service the player runs in is not on this device. */
    SERVICE_MISSING("The YouTube player service is not available on this device, so the video cannot be played here."),
    /** No developer key was given. */
    DEVELOPER_KEY_INVALID("No valid developer key was given to the YouTube player.");

    private final String message;

    YouTubeInitializationResult(String message) {
        this.message = message;
    }

    /** True if the user could fix the error through getErrorDialog; never here. */
    public boolean isUserRecoverableError() {
        return false;
    }

    /**
     * A dialog telling the user what went wrong. No fix can be offered here, so the dialog only
     * closes and requestCode is never answered.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("YouTube")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
