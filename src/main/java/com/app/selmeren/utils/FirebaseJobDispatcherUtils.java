/*
 * Builds a FirebaseJobDispatcher backed by GooglePlayDriver. Each getInstance call creates a new
 * dispatcher and overwrites the static field with it.
 */
package com.app.selmeren.utils;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;

public class FirebaseJobDispatcherUtils {
    private static FirebaseJobDispatcher mFirebaseJobDispatcher;

    public static FirebaseJobDispatcher getInstance(Context context) {
        // Create a new dispatcher using the Google Play driver.
        mFirebaseJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        return mFirebaseJobDispatcher;
    }
}
