/*
 * Writes messages to logcat at error level, but only in builds where PRODUCTION_MODE is false.
 */
package com.app.selmeren.utils;

import android.util.Log;

import com.app.selmeren.BuildConfig;

public class Logger {
    public static void showLog(String tag, String message) {
        if (!BuildConfig.PRODUCTION_MODE) {
            Log.e(tag, message);
        }
    }
}
