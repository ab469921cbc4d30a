/*
 * Turns Google API client upload and download progress callbacks into one shared integer,
 * Constants.GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS, which other code can read. Uploads write 2 and 3
 * while the request starts, a percentage while media is sent, and 90 at completion. Downloads
 * write a percentage and then 999. Both callbacks write the same static field, so the latest
 * callback to run sets its value.
 */
package com.app.selmeren.activities.ChatBackup;

import android.util.Log;

import com.app.selmeren.constants.Constants;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

import java.io.IOException;

class FileUploadProgressListener implements MediaHttpUploaderProgressListener, MediaHttpDownloaderProgressListener {
    String TAG = "DriveServiceHelper";
    /**
     * Multiplies the 0.0 to 1.0 fraction from getProgress into a percentage.
     */
    int intValue = 100;

    @Override
    public void progressChanged(MediaHttpUploader uploader) throws IOException {
        // With a null uploader, the status keeps its previous value.
        if (uploader == null)
            return;
        switch (uploader.getUploadState()) {
            case INITIATION_STARTED:
                Log.i(TAG, "Upload Initiation has started!");
                Constants.GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS = 2;/*Initiation_started*/
                break;
            case INITIATION_COMPLETE:
                Log.i(TAG, "Upload Initiation is complete!");
                Constants.GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS = 3;/*Initiation_completed*/
                break;
            case MEDIA_IN_PROGRESS:
                double d = uploader.getProgress() * intValue;
                // intValue truncates toward zero, so a fraction of 0.457 gives 45.7 and stores 45.
                Constants.GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS = new Double(d).intValue();
                Log.i(TAG, "Upload is in progress! " + Constants.GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS);
                break;
            case MEDIA_COMPLETE://Upload Completed
                // Completion stores 90 here rather than 100.
                Constants.GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS = 90;/*90% completed*/
                Log.i(TAG, "Upload is complete!");
            // MEDIA_COMPLETE falls through to this break harmlessly, and any other state leaves
            // the status untouched.
            case NOT_STARTED:
            default:
                break;
        }
    }

    @Override
    public void progressChanged(MediaHttpDownloader downloader) throws IOException {
        switch (downloader.getDownloadState()) {
            case MEDIA_IN_PROGRESS:
                double d = downloader.getProgress() * intValue;
                Constants.GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS = new Double(d).intValue();
                Log.i(TAG, "MEDIA_IN_PROGRESS " + Constants.GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS + "....");
                break;
            case MEDIA_COMPLETE:
                // Completion stores 999, which lies outside the 0 to 100 range that the
                // in-progress branch writes.
                Constants.GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS = 999;
                Log.i(TAG, "MEDIA_COMPLETE");
            case NOT_STARTED:
            default:
                break;
        }
    }
}
