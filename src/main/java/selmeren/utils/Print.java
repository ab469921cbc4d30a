package selmeren.utils;

import android.util.Log;

/**
 * Debug output of the selmeren.models classes, written to the log under the tag "Print".
 */
public class Print {

	private static final String TAG = "Print";

	public static void debug(String message) {
		Log.d(TAG, message);
	}
}
