package com.app.selmeren.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Tells the system media scanner about files the app has written, so they show up in the
 * gallery and other media apps.
 */
public class MediaScannerUtils {

    private MediaScannerUtils() {
    }

    /**
     * Scans the given paths in the background; the MIME type of each file is guessed from its
     * extension. A scan that fails is only logged.
     */
    public static void scannner(Context context, String[] paths) {
        if (context == null || paths == null || paths.length == 0) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (uri == null) {
                            CommonUtils.setErrorMessage("Media scan failed for " + path);
                        }
                    }
                });
    }
}
